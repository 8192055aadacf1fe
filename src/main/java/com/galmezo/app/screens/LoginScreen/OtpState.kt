/*
 * Holds the state of a six-box one-time-code entry, with error and loading flags, a 60-second
 * resend countdown, token and verification.
 */
package com.galmezo.app.screens.LoginScreen

data class OtpState(
    val otpValues: List<String> = List(6) { "" },
    val showError: Boolean = false,
    val isNextButtonEnabled: Boolean = false,
    val isLoading: Boolean = false,
    val errorMessage: String? = null,
    val resendTimerSecs: Int = 60,
    val isResendEnabled: Boolean = false,
    val token: String = "",
    val isVerified: Boolean = false,
)
