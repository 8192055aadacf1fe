package com.galmezo.app.Model

import kotlinx.serialization.Serializable

/**
 * Answer of POST auth/email; the token goes back with the code in the login request.
 */
@Serializable
data class EmailRequestOTPResponse(val token: String)
