package com.galmezo.app.Model.login

import kotlinx.serialization.Serializable

/**
 * With default Json settings, null fields are still sent as JSON null.
 */
@Serializable
data class LoginRequest( // data class to represent the structure of the JSON object
    val firebaseToken: String?,
    val otp: String?,
    val token: String?
)
