/*
 * Keeps the login form's state in one MutableStateFlow and exposes it read-only through uiState,
 * so the screen observes the state but never writes it. Each public update method replaces the
 * whole state with a copy that changes only its own fields. Email edits recompute validity at
 * once, while phone validity is supplied by the caller. Factory takes the repository from the
 * application's container, and logUserInWithToken sends a token login through it and reports the
 * outcome by callback rather than through the state.
 */
package com.galmezo.app.screens.LoginScreen

import android.util.Log
import android.util.Patterns
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProvider.AndroidViewModelFactory
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import com.galmezo.app.Model.login.LoginRequest
import com.galmezo.app.MyApp
import com.galmezo.app.data.APiRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class LoginViewModel(private val aPiRepository: APiRepository) : ViewModel() {
    companion object {
        val Factory: ViewModelProvider.Factory = viewModelFactory {
            initializer {
                // The cast throws ClassCastException if the application object is not MyApp.
                val application = (this[AndroidViewModelFactory.APPLICATION_KEY] as MyApp)
                val container = application.container
                LoginViewModel(aPiRepository = container.aPiRepository)
            }
        }
    }

    data class LoginUiState(
        val email: String = "",
        val phone: String = "",
        val isEmailSelected: Boolean = true,
        val isEmailValid: Boolean = false,
        val isPhoneValid: Boolean = false,
        val isLoading: Boolean = false,
        val errorMessage: String? = null,
        val isLoginSuccessful: Boolean = false,
        val countryNumber: String = "1"
    )

    /**
     * Starts in email mode with empty fields, nothing valid and country number "1".
     */
    private val _uiState = MutableStateFlow(LoginUiState())
    val uiState: StateFlow<LoginUiState> = _uiState.asStateFlow()

    /**
     * Validity is computed from the new text in the same update, so email and isEmailValid never
     * disagree.
     */
    fun updateEmail(email: String) {
        /**
         * update re-runs the lambda if another write lands first, so concurrent edits are not
         * lost.
         */
        _uiState.update {
            it.copy(
                email = email,
                isEmailValid = isValidEmail(email),
                errorMessage = null
            )
        }
    }

    /**
     * The code is stored as given, with no check of its format.
     */
    fun updateCountryCode(code: String){
        Log.d("countryCode", code)
        _uiState.update {
            it.copy( countryNumber =  code)
        }
    }

    fun logUserInWithToken(token: String, didLogUserIn: (Boolean) -> Unit) {
        viewModelScope.launch {
            try {
                Log.d("SignInWithToken", "Request token received")
                // The code and the Firebase token stay null, so the request carries only the token.
                val requestBody = LoginRequest(token = token, otp = null, firebaseToken = null)
                val response = aPiRepository.loginEmail(requestBody)
                Log.d("SignInWithToken", "Auth RESPONSE: $response")
                // Reports true whenever loginEmail returns without throwing; the response is only
                // logged, not inspected.
                didLogUserIn.invoke(true)
            } catch (e: Exception) {
                Log.e("SignInWithToken", "Auth error: ", e)
                didLogUserIn.invoke(false)
            }
        }
    }

    /**
     * updatePhone stores digits without checking them, so the caller must keep this flag in step
     * with the phone text.
     */
    fun updatePhoneValidity(valid: Boolean) {
        _uiState.update {
            it.copy(isPhoneValid = valid)
        }
    }

    fun updatePhone(digit: String) {

        _uiState.update {
            it.copy(
                phone = digit,
            )
        }

    }

    fun toggleInputMethod() {
        // Leaving email mode clears the phone and isEmailValid, so Next waits for a valid number;
        // leaving phone mode clears email, phone, isEmailValid and isPhoneValid.
        _uiState.update { currentState ->
            if (currentState.isEmailSelected) {
                currentState.copy(
                    phone = "",
                    isEmailSelected = !currentState.isEmailSelected,
                    isEmailValid = false,
                    errorMessage = null
                )
            } else {
                currentState.copy(
                    email = "",
                    phone = "",
                    isEmailSelected = !currentState.isEmailSelected,
                    isEmailValid = false,
                    isPhoneValid = false,
                    errorMessage = null
                )
            }
        }
    }

    private fun isValidEmail(email: String): Boolean {
        return email.isNotBlank() && Patterns.EMAIL_ADDRESS.matcher(email).matches()
    }

    /**
     * Only the email flag is checked, even in phone mode, and nothing changes when it is true.
     */
    fun onNextClicked() {
        val currentState = _uiState.value
        if (!currentState.isEmailValid) {
            _uiState.update {
                it.copy(errorMessage = "Please enter a valid email address")
            }
        }
    }

    fun clearError() {
        _uiState.update { it.copy(errorMessage = null) }
    }
}
