/*
 * Drives a one-time-code login screen. It keeps the screen's OtpState in a StateFlow, edits the
 * six code entries and runs a 60-second resend countdown. There are two login paths. In the email
 * path, sendOtp gets a token from the server through APiRepository, then verifyTheOTP posts that
 * token with the typed code. In the phone path, sendPhoneNumber starts Firebase phone
 * verification; on automatic completion, signInWithPhoneAuthCredential obtains a Firebase ID
 * token, and verifyTheOtpWith posts it with the stored token. Both send calls restart the
 * countdown, and failures surface through errorMessage.
 */
package com.galmezo.app.screens.LoginScreen

import android.app.Activity
import android.content.Context
import android.util.Log
import android.widget.Toast
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProvider.AndroidViewModelFactory.Companion.APPLICATION_KEY
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import com.galmezo.app.Model.SendOtpRequest
import com.galmezo.app.Model.login.LoginRequest
import com.galmezo.app.MyApp
import com.galmezo.app.data.APiRepository
import com.google.firebase.Firebase
import com.google.firebase.FirebaseException
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.PhoneAuthCredential
import com.google.firebase.auth.PhoneAuthOptions
import com.google.firebase.auth.PhoneAuthProvider
import com.google.firebase.auth.auth
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.tasks.await

class OtpViewModel(
    private val aPiRepository: APiRepository
) : ViewModel() {
    private val _state = MutableStateFlow(OtpState())
    val state: StateFlow<OtpState> = _state.asStateFlow()

    /**
     * Holds the running countdown so a restart or onCleared can cancel it, which keeps at most one
     * countdown writing resendTimerSecs.
     */
    private var timerJob: Job? = null
    private val auth: FirebaseAuth = Firebase.auth  // Initialize Firebase Auth

    fun updateOtpValue(index: Int, value: String) {
        // Indices outside 0..5 are ignored; an index inside that range still assumes otpValues
        // already has an entry there.
        if (index !in 0..5) return

        val newOtpValues = _state.value.otpValues.toMutableList()
        newOtpValues[index] = value
        // Next is enabled only when no entry is empty. For example, five filled entries and one ""
        // keep it false. Entries are not checked for digits here, unlike in setFullOtpCode.
        val isAllFilled = newOtpValues.all { it.isNotEmpty() }

        _state.update { currentState ->
            currentState.copy(
                otpValues = newOtpValues,
                showError = false,
                isNextButtonEnabled = isAllFilled,
                errorMessage = null
            )
        }
    }

    /**
     * The context is cast to Activity for Firebase, so passing a non-Activity context throws
     * ClassCastException. The countdown starts before Firebase replies.
     */
    fun sendPhoneNumber(phoneNumber: String, context: Context, didFindId: (String) -> Unit) {
        startResendTimer()

        val options = PhoneAuthOptions.newBuilder(auth)
            .setPhoneNumber(phoneNumber)
            .setTimeout(60L, TimeUnit.SECONDS)
            .setActivity(context as Activity)
            .setCallbacks(object : PhoneAuthProvider.OnVerificationStateChangedCallbacks() {
                // Fires when Firebase verifies the number without a typed code. The credential is
                // signed in, and the fresh ID token is posted to the server.
                override fun onVerificationCompleted(credential: PhoneAuthCredential) {
                    Log.d("PhoneAuth", "onVerificationCompleted:$credential")

                    signInWithPhoneAuthCredential(credential) { token ->
                        if (token != null) {
                            Log.d("FirebaseToken", "Firebase token received")
                            verifyTheOtpWith(token)
                        } else {
                            Toast.makeText(context, "Failed to retrieve token", Toast.LENGTH_SHORT).show()
                        }
                    }
                }

                override fun onVerificationFailed(e: FirebaseException) {
                    Log.w("PhoneAuth", "onVerificationFailed", e)
                    Toast.makeText(context, "Verification Failed : ${e.message}", Toast.LENGTH_LONG).show()
                }

                // Only the verification id reaches the caller through didFindId; the resending
                // token is not passed on.
                override fun onCodeSent(verificationId: String, token: PhoneAuthProvider.ForceResendingToken) {
                    Log.d("PhoneAuth", "onCodeSent:$verificationId")
                    didFindId(verificationId)
                }
            })
            .build()

        PhoneAuthProvider.verifyPhoneNumber(options)
    }
    fun setFullOtpCode(code: String) {
        // For example, "123456" becomes ["1","2","3","4","5","6"] and enables Next. "12345" or
        // "12a456" keeps the current entries and shows "Invalid OTP format".
        if (code.length == 6 && code.all { it.isDigit() }) {
            _state.update { currentState ->
                currentState.copy(
                    otpValues = code.map { it.toString() },
                    showError = false,
                    isNextButtonEnabled = true,
                    errorMessage = null
                )
            }
        } else {
            _state.update { currentState ->
                currentState.copy(
                    showError = true,
                    errorMessage = "Invalid OTP format"
                )
            }
        }
    }

    fun startResendTimer() {
        timerJob?.cancel()

        _state.update { currentState ->
            currentState.copy(
                resendTimerSecs = 60,
                isResendEnabled = false
            )
        }

        // Emits 60, 59 … 0 one second apart, so resend becomes enabled about 60 seconds after the
        // start. The loop then waits one more second before it ends.
        timerJob = viewModelScope.launch {
            var secondsLeft = 60
            while (secondsLeft >= 0) {
                _state.update { currentState ->
                    currentState.copy(resendTimerSecs = secondsLeft)
                }
                if (secondsLeft == 0) {
                    _state.update { currentState ->
                        currentState.copy(isResendEnabled = true)
                    }
                }
                delay(1000L)
                secondsLeft--
            }
        }
    }

    fun resendOtp(email: String) {
        // While the countdown runs this does nothing; afterwards a new code goes to the same
        // address and the countdown starts again.
        if (!_state.value.isResendEnabled) return

        sendOtp(email)
    }
    /**
     * Restores six empty entries and disables Next. The token and the countdown are left
     * unchanged.
     */
    fun resetOtp() {
        _state.update { currentState ->
            currentState.copy(
                otpValues = List(6) { "" },
                showError = false,
                isNextButtonEnabled = false,
                errorMessage = null
            )
        }
    }

    // Sign in with the credentials gotten from Firebase
    fun signInWithPhoneAuthCredential(
        credential: PhoneAuthCredential,
        onTokenReceived: (String?) -> Unit
    ) {
        // getIdToken(true) forces a fresh token. If sign-in returns no user, the callback receives
        // null. If either await throws, errorMessage is set without the two-second auto-clear, and
        // the callback also receives null.
        viewModelScope.launch {
            try {
                val authResult = auth.signInWithCredential(credential).await()
                val user = authResult.user
                val token = user?.getIdToken(true)?.await()?.token
                onTokenReceived(token)
            } catch (e: Exception) {
                Log.e("SignInError", "Error signing in with phone credential", e)
                _state.update { it.copy(errorMessage = "Sign-in failed: ${e.message}") }
                onTokenReceived(null)
            }
        }
    }

    fun sendOtp(email: String) {
        // The countdown starts before the request is made, so a failed send still locks resend for
        // 60 seconds.
        startResendTimer()
        // Send to server
        viewModelScope.launch {
            try {
                val response = aPiRepository.authEmail(SendOtpRequest(email))
                Log.d("LOGIN"," Auth RESPONSE: $response")
                // The server token is sent back with both login requests; on failure the previous
                // token stays and the user is told.
                _state.value = _state.value.copy(
                    token = response.token
                )
            }catch (e: Exception){
                Log.e("LOGIN","Auth error: $e")
                showErrorMessage("Could not send the code. Please try again.")
            }

        }
    }
    fun verifyOtp() {
    }

    /**
     * Shows the message at once and launches a separate coroutine that sets errorMessage back to
     * null after two seconds.
     */
    fun showErrorMessage(message: String) {
        _state.value = _state.value.copy(
            errorMessage = message
        )
        viewModelScope.launch {
            delay(2000) // Show message for 2 seconds
            _state.value = _state.value.copy(errorMessage = null)
        }
    }
    fun verifyTheOTP() {
        // Guarded by isNextButtonEnabled, so the request is sent only once every entry is filled.
        if (_state.value.isNextButtonEnabled) {
            // Joins the entries in order, for example ["1","2","3","4","5","6"] becomes "123456".
            val otp = _state.value.otpValues.joinToString("")
            val token = _state.value.token
            val request = LoginRequest(
                token = token,
                otp = otp,
                firebaseToken = null
            )
            viewModelScope.launch {
                try {
                    Log.d("OTP ", "request: ${request}")
                    val response =
                        aPiRepository.loginEmail(request)
                    Log.d("OTP", " Auth RESPONSE: $response")
                    // Only a call that does not throw matters here; the response content is logged
                    // and never inspected before the screen is marked verified.
                    _state.value = _state.value.copy(
                        isVerified = true
                    )
                } catch (e: Exception) {
                    Log.e("OTP", "Auth error: $e")
                    showErrorMessage("OTP verification failed. Please try again.")
                }

            }
        } else {
            Log.d("OTP", "Next button is not enabled, OTP verification cannot proceed")
            return
        }
    }

    /**
     * Unlike verifyTheOTP, there is no Next-button guard. The request carries whatever token the
     * state holds, together with the Firebase ID token and no code.
     */
    fun verifyTheOtpWith(firebaseToken: String) {
        val token = _state.value.token
        val request = LoginRequest(
            firebaseToken = firebaseToken,
            otp = null,
            token = token
        )
            viewModelScope.launch {
                try {
                    Log.d("OTP ", "request with a Firebase token")
                    val response =
                        aPiRepository.loginEmail(request)
                    Log.d("OTP", " Auth RESPONSE: $response")
                    _state.value = _state.value.copy(
                        isVerified = true
                    )
                } catch (e: Exception) {
                    Log.e("OTP", "Auth error: $e")
                    showErrorMessage("OTP verification failed. Please try again.")
                }

            }
    }


    override fun onCleared() {
        super.onCleared()
        // Cancels the countdown explicitly when the ViewModel is cleared; viewModelScope jobs are
        // also cancelled by the framework at this point.
        timerJob?.cancel()
    }

    companion object {
        /**
         * Reads the Application from the creation extras and casts it to MyApp, so using this
         * factory under any other Application class throws ClassCastException. The repository
         * comes from MyApp's container.
         */
        val Factory: ViewModelProvider.Factory = viewModelFactory {
            initializer {
                val myApplication = (this[APPLICATION_KEY] as MyApp)
                OtpViewModel(
                    myApplication.container.aPiRepository, // Use provided repository
                )
            }
        }
    }
}
