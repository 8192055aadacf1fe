/*
 * Sends tutor questions through the repository and keeps the chat in one state flow that the
 * screen observes. The factory builds it from the app container's repository and a new
 * TokenManager. Each question reuses the chat id of the earliest stored reply. A successful reply
 * is appended and one try is deducted, while an HTTP 402 raises the out-of-tries flag.
 */
package com.galmezo.app.screens.askTutor

import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import com.galmezo.app.Model.askTutor.AskTutorRequest
import com.galmezo.app.Model.askTutor.AsktutorResponse
import com.galmezo.app.MyApp
import com.galmezo.app.data.APiRepository
import com.galmezo.app.data.TokenManager
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import retrofit2.HttpException

class AskTutorViewModel(
    private val aPiRepository: APiRepository,
    private val tokenManager: TokenManager
) : ViewModel() {

    companion object {
        val Factory: ViewModelProvider.Factory = viewModelFactory {
            initializer {
                // The cast throws if the running application is not MyApp.
                val application = (this[ViewModelProvider.AndroidViewModelFactory.APPLICATION_KEY] as MyApp)
                val container = application.container
                val tokenManager = TokenManager(application.applicationContext)
                AskTutorViewModel(container.aPiRepository, tokenManager)
            }
        }
    }

    /**
     * Immutable snapshot; every change replaces it through copy, so collectors of uiState receive
     * a new value.
     */
    data class AskTutorUiState(
        val text: String = "",
        val isLoading: Boolean = false,
        val response: String? = null,
        val error : String? = null,
        val outOfTriesError: Boolean = false,
        val conversations: List<AsktutorResponse> = emptyList()
    )

    private val _uiState = MutableStateFlow(AskTutorUiState())
    val uiState: StateFlow<AskTutorUiState> = _uiState.asStateFlow()

    fun onTextChanged(newText: String) {
        _uiState.value = _uiState.value.copy(text = newText)
    }

    fun askInitial(question: String) {
        // Follow-up questions continue the chat of the first conversation entry
        val conversationId = if (_uiState.value.conversations.isNotEmpty()) {
            // Only the first entry's chatId is used, since later replies are appended behind it.
            _uiState.value.conversations.firstOrNull()?.chatId
        } else {
            null
        }
        Log.d("ASKTUTOR", "question: $question")
        viewModelScope.launch {
            try {
                _uiState.value = _uiState.value.copy(isLoading = true)
                val response = aPiRepository.askTutor(
                    AskTutorRequest(
                        conversationId,
                        question
                    )
                )
                // Deducted only after a successful reply; for example, 3 tries left becomes 2,
                // while failures leave the count unchanged.
                tokenManager.setAmountOfTriesLeft(tokenManager.getAmountOfTriesLeft() - 1)
                // Clears the input and appends the reply at the end, keeping the first entry
                // fixed.
                _uiState.value = _uiState.value.copy(text = "",isLoading = false, conversations = _uiState.value.conversations + response)
            } catch (error: HttpException) {
                // A 402 status sets outOfTriesError; any other HTTP status only stops loading,
                // with no error text.
                if (error.code() ==402 ) {
                    // it's a client error
                    Log.e("SNAPSHOT", "Error getting snapshot: 402")
                    _uiState.update {
                        it.copy(isLoading = false, outOfTriesError = true)
                    }
                } else {
                    _uiState.value = _uiState.value.copy(isLoading = false)
                }
            }
            catch (e: Exception) {
                // Non-HTTP failures are logged and only clear loading; conversations and text stay
                // as they were.
                Log.d("ASKTUTOR", "error ${e.message}")
                _uiState.value = _uiState.value.copy(isLoading = false)
            }
        }
    }

}
