/*
 * Serializable reply whose statusCode is a non-null String, unlike AddFreeQuestionsResponse's
 * nullable Int.
 */
package com.galmezo.app.Model.Snapshot

import kotlinx.serialization.Serializable

@Serializable
data class ReactionResponse(
    val statusCode: String,
    val message: String
)
