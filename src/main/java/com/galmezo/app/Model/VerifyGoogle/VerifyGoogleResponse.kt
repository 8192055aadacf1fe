/*
 * Serializable result pairing a status code, kept as text, with a message.
 */
package com.galmezo.app.Model.VerifyGoogle

import kotlinx.serialization.Serializable

@Serializable
data class VerifyGoogleResponse(val statusCode: String, val message : String)
