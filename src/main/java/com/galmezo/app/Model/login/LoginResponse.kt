package com.galmezo.app.Model.login

import kotlinx.serialization.Serializable

/**
 * Both fields are required. Decoding fails if either key is absent.
 */
@Serializable
data class LoginResponse( // data class to represent the structure of the JSON object
    val statusCode: Int,
    val message: String
)
