/*
 * Serializable record joining a question string with its Answer and related string identifiers and
 * timestamps.
 */
package com.galmezo.app.Model.Snapshot

import kotlinx.serialization.Serializable

/**
 * Only reaction is nullable.
 */
@Serializable
data class Snapshot(
    val question: String,
    val answer: Answer,
    val chat: String,
    val _id: String,
    val createdAt: String,
    val updatedAt: String,
    val __v: Int,
    val worksheet: String,
    val reaction: Int?
)
