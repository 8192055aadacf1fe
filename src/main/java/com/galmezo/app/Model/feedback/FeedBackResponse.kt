/*
 * Serializable result with an integer status code, unlike the text code used elsewhere, plus a
 * message.
 */
package com.galmezo.app.Model.feedback

import kotlinx.serialization.Serializable

@Serializable
data class FeedBackResponse(val statusCode: Int, val message: String)
