/*
 * Fixed sample data for one answered question: two resources and two steps feed an Answer, which
 * feeds a Snapshot, all built once as top-level values. mockSnapshot's chat equals fakeAnswer's
 * chat_id, and its question matches the answer's final_answer text. As a result, code that reads
 * either field sees the same chat and the same question. The only field that varies is the
 * snapshot's _id.
 */
package com.galmezo.app.Model.Snapshot

import java.util.UUID

/**
 * Two resources, each pairing a favicon lookup address with a page on the same site. fakeAnswer
 * passes this list as its resources.
 */
val fakeResources = listOf(
    Resources(
        favicon = "https://www.google.com/s2/favicons?domain=https://www.khanacademy.org/",
        name = "Khan Academy",
        url = "https://www.khanacademy.org/math/algebra/one-variable-linear-equations"
    ),
    Resources(
        favicon = "https://www.google.com/s2/favicons?domain=https://www.coursera.org/",
        name = "Coursera",
        url = "https://www.coursera.org/learn/algebra"
    )
)

/**
 * Two steps, with latex_used set on only the second.
 */
val fakeSteps = listOf(
    Steps(
        detailed = "First, solve for x in the equation: 2x + 4 = ?",
        latex_used = false,
        short = "Solving 2x + 4 = ?",
        transition = "No previous step"
    ),
    Steps(
        detailed = "Now simplify the equation to find x.",
        latex_used = true,
        short = "Simplify the equation",
        transition = "After simplifying the equation"
    )
)

/**
 * References fakeResources and fakeSteps, so they must stay above it: file-level values initialize
 * top to bottom, and reordering would pass null.
 */
val fakeAnswer = Answer(
    action = "solve linear equation",
    category = "STEM",
    chat_id = "67d1f89c5d36dfb1650b74a1",
    explanation = "The given equation is an open-ended question and does not provide enough information to determine a specific value for the right-hand side.",
    question = "2x + 4",
    follow_ups = listOf(
        "Solve 2x + 4 = 10",
        "Find x when 2x + 5 = 11"
    ),
    main_step = "addition",
    model = "Primary STEM Solver",
    option_choice = "",
    final_answer = "2x + 4 = ?",
    resources = fakeResources,
    steps = fakeSteps,
    subject = "algebra"
)

/**
 * _id is a random UUID made once when this file's values first load, so it differs between runs
 * while every other field stays fixed.
 */
val mockSnapshot = Snapshot(
    question = "2x + 4 = ?",
    answer = fakeAnswer,
    chat = "67d1f89c5d36dfb1650b74a1",
    _id = UUID.randomUUID().toString(),
    createdAt = "2025-03-12T21:12:00.469Z",
    updatedAt = "2025-03-12T21:12:00.469Z",
    __v = 0,
    worksheet = "l6H6syvBmE3K9BrpcArs_",
    reaction = null
)
