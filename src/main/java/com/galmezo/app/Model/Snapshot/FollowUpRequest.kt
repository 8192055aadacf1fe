/*
 * Serializable request body that pairs a follow-up question with a chatId.
 */
package com.galmezo.app.Model.Snapshot

import kotlinx.serialization.Serializable

@Serializable
data class FollowUpRequest(
    val question: String,
    val chatId: String,
)
