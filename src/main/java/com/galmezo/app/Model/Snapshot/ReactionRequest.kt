/*
 * Serializable body that sends an integer reaction for the answer given by answerId.
 */
package com.galmezo.app.Model.Snapshot

import kotlinx.serialization.Serializable

@Serializable
data class ReactionRequest(
    val answerId: String,
    val reaction: Int
)
