package com.galmezo.app.Model

import kotlinx.serialization.Serializable

/**
 * Body of POST auth/email: the address the code is sent to.
 */
@Serializable
data class SendOtpRequest(val email: String)
