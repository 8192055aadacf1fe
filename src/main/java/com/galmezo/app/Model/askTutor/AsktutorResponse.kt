/*
 * One tutor exchange with question, answer, ids and date, every field nullable and not annotated
 * for serialization.
 */
package com.galmezo.app.Model.askTutor

data class AsktutorResponse(
    val chatId: String?,
    val question: String?,
    val answer: String?,
    val answerId: String?,
    val date: String?
)
