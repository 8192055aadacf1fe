/*
 * Keeps the text of a feedback form and sends it through the repository, exposing progress as a
 * read-only state flow. updateFeedback stores each edit, and submitFeedback launches a coroutine
 * that sets loading, sends the current text, then clears it and marks it submitted. On any
 * exception it clears loading and the submitted flag instead.
 */
package com.galmezo.app.screens.SettingScreen

import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import com.galmezo.app.Model.feedback.FeedBackRequest
import com.galmezo.app.MyApp
import com.galmezo.app.data.APiRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class FeedbackScreenViewModel(private val aPiRepository: APiRepository):ViewModel() {

    companion object{
        val Factory = viewModelFactory {
            initializer {
                // The cast requires the running Application to be MyApp, otherwise creating this
                // view model throws.
                val aPiRepository = (this[ViewModelProvider.AndroidViewModelFactory.APPLICATION_KEY] as MyApp).container.aPiRepository
                FeedbackScreenViewModel(aPiRepository = aPiRepository )
            }
        }

    }

    data class FeedbackUiState(
        val feedback: String = "",
        val isLoading: Boolean = false,
        val isFeedbackSubmitted: Boolean = false
    )
    val _uiState = MutableStateFlow(FeedbackUiState())
    val uiState = _uiState.asStateFlow()

    fun updateFeedback(feedback:String){
        _uiState.value = _uiState.value.copy(feedback = feedback)
    }

    fun submitFeedback(){
        viewModelScope.launch {
            try {
                // Loading is set inside the try, so a failure anywhere below still resets it in
                // the catch.
                _uiState.value = _uiState.value.copy(isLoading = true)
                Log.d("Feeback", "sending feedback: ${uiState.value.feedback}" )
                // The text is read from the state when this line runs, not when submitFeedback was
                // called.
                aPiRepository.userFeedBack(FeedBackRequest(uiState.value.feedback))

                // Only reached if userFeedBack returns without throwing; resetting feedback to an
                // empty string clears the field.
                _uiState.value = _uiState.value.copy(feedback = "", isLoading = false, isFeedbackSubmitted = true)
            }catch (e:Exception){
                // The entered feedback is left unchanged here, unlike on success.
                _uiState.value = _uiState.value.copy(isLoading = false, isFeedbackSubmitted = false)
                Log.e("Feeback", "Error sending feedback: ${e.message}" )
            }
        }
    }
}
