/*
 * Holds the state of a screen where an image is sent for text recognition and answers come back;
 * follow-up questions, history loads and reactions then append to or edit that answer list.
 * SnapshotViewModel exposes one immutable SnapUiState through a StateFlow, and each public method
 * replaces it with a copy while network calls run in viewModelScope coroutines against
 * APiRepository. TokenManager supplies the subscription flag and a stored count of remaining
 * tries; these gate new image calls and follow-ups, and the count drops by one after each
 * successful call of either kind. A follow-up needs the list to be filled first, because it reads
 * the chat id of the first entry.
 */
package com.galmezo.app.screens.Snapshot

import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProvider.AndroidViewModelFactory
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import com.galmezo.app.Model.Snapshot.FollowUpRequest
import com.galmezo.app.Model.Snapshot.OCRRequest
import com.galmezo.app.Model.Snapshot.ReactionRequest
import com.galmezo.app.Model.Snapshot.Snapshot
import com.galmezo.app.Model.Snapshot.mockSnapshot
import com.galmezo.app.MyApp
import com.galmezo.app.data.APiRepository
import com.galmezo.app.data.TokenManager
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import retrofit2.HttpException

class SnapshotViewModel(private val aPiRepository: APiRepository, private val tokenManager: TokenManager): ViewModel() {
    /**
     * Entries in snapshot are only ever appended by the calls below, or edited in place by
     * handleReaction; isHistory tells the screen whether the list came from makeHistoryCall, and
     * makeSnapshotAPICall clears it again.
     */
    data class SnapUiState(
        val snapshot: List<Snapshot> = listOf(),
        val isLoading: Boolean = false,
        val outOfTriesError: Boolean = false,
        val outOfTriesErrorForHistory: Boolean = false,
        val isHistory: Boolean = false,
        val unableToReadImageError: Boolean = false,
        val isSubscribed: Boolean = false
    )

    /**
     * Only this class writes the mutable flow; the screen collects the read-only view below.
     */
    private val _uiState = MutableStateFlow(SnapUiState())
    val uiState: StateFlow<SnapUiState> = _uiState.asStateFlow()

    /**
     * Reads the subscription flag once at creation so the screen has it before any request;
     * makeSnapshotAPICall reads it again on every call.
     */
    init {
        Log.d("isSubscribed", tokenManager.getSubscription().toString())
        _uiState.update {
            it.copy(isSubscribed = tokenManager.getSubscription())
        }
    }

    companion object {
        /**
         * Builds the view model from the application's container; the cast fails with
         * ClassCastException if the application object is not MyApp.
         */
        val Factory: ViewModelProvider.Factory = viewModelFactory {
            initializer {

                val application = (this[AndroidViewModelFactory.APPLICATION_KEY] as MyApp)
                val aPiRepository = application.container.aPiRepository
                val tokenManager = TokenManager(application.applicationContext)

                SnapshotViewModel(aPiRepository,tokenManager)
            }
        }
    }

    /**
     * Clears only outOfTriesError; unableToReadImageError and the other flags keep their values
     * until resetSnapshot or getSnapshot replaces the whole state.
     */
    fun resetOutOfTriesError() {
        _uiState.update { currentState ->
            currentState.copy(
                outOfTriesError = false
            )
        }
    }

    /**
     * Picks one loading message uniformly at random; the list is never empty, so random() cannot
     * throw here.
     */
    fun gettingRandomStr(): String {
        val rantsList = listOf(
            "Waiting for an answer? So is your professor…",
            "Studying? I fear",
            "Trust the AI, not the process",
            "AI studying so you don’t have to",
            "I’m working on it… like you said you would",
            "Getting your answer in 3 booms… BOOM BOOM BOOM",
            "My shayla… don’t worry, answer coming soon",
            "They’re not like us, we got the answers",
            "Don’t crash out yet…",
            "This is the part where you pretend to be productive…",
            "Brain rot cure loading…",
            "Making studying great again",
            "I know your notes hate to see me coming…",
            "Chat, don’t worry your GPA is saved",
            "Hold on, we’re cooking",
            "Lowkey thinking hard right now",
            "Loading…because good things take time",
            "Manifesting the perfect response",
            "Fetching the receipts",
            "Loading because mid responses aren't an option",
            "We’re deep in the lore, almost ready",
            "Serving straight facts to you in a bit",
            "No Ls here, only W answers",
            "Lock in gang (or don’t, answer coming either way)",
            "Answer dropping soon (so your GPA doesn’t)",
            "Hard launching your answers, not your situationship",
            "Talk tuah me, get me an answer",
            "Answer before GTA 6 is crazy",
            "Is this real chat? We’re getting an answer?",
            "Don’t worry, you’re not cooked. Your answer is though",
            "Answer coming soon, let us cook"
        )

        return rantsList.random()
    }

    /**
     * Expects str to be base64 PNG data without a prefix; the data URI prefix is added when the
     * request is built.
     */
    fun makeSnapshotAPICall(str: String) {
        _uiState.update {
            it.copy(isSubscribed = tokenManager.getSubscription())
        }
        Log.d("SNAPSHOT","image:data:image/png;base64,$str")
        // Blocks only when the user is not subscribed and the stored count is exactly 0; the
        // request is never launched, and the count is left as it is.
        if(!tokenManager.getSubscription() && tokenManager.getAmountOfTriesLeft() == 0) {
            _uiState.update {
                it.copy(
                    isLoading = false,
                    outOfTriesError = true
                )
            }
            return
        }
        viewModelScope.launch {
            // Clearing isHistory marks the list as coming from a live image call again, even when
            // older history entries remain in it.
            _uiState.update {
                it.copy(
                    isLoading = true,
                    isHistory = false
                )
            }
            try {
                Log.d("SNAPSHOT", "OCR - API Call")
                Log.d("SNAPSHOT", "Current tries: " + tokenManager.getAmountOfTriesLeft())
                val ocrRequest = OCRRequest("data:image/png;base64,$str")
                val result = aPiRepository.chatOCR(ocrRequest)
                _uiState.update {
                    it.copy(
                        snapshot = it.snapshot + result,
                        isLoading = false
                    )
                }
                // The try is used up only after chatOCR returns, so a thrown request costs
                // nothing; it is also taken from subscribed users, although they are never
                // blocked.
                tokenManager.setAmountOfTriesLeft(tokenManager.getAmountOfTriesLeft() - 1)
                Log.d("SNAPSHOT", "Current tries after snapshot" + tokenManager.getAmountOfTriesLeft())
                Log.d("SNAPSHOT", "OCR results" + result)
            } catch (e: HttpException) {
                // 402 and 502 set their error flags; other HTTP errors only end loading
                when(e.code()) {
                    // A 402 is read as the server reporting no tries left; unlike handleFollowUp,
                    // the stored count is not set to 0 here.
                    402 -> {
                        Log.e("SNAPSHOT", "Error getting snapshot: " + e.code())
                        _uiState.update {
                            it.copy(
                                isLoading = false,
                                outOfTriesError = true
                            )
                        }
                        return@launch
                    }

                    // A 502 is shown as an unreadable image rather than as a general failure.
                    502 -> {
                        Log.e("SNAPSHOT", "Error getting snapshot: " + e.code())
                        _uiState.update {
                            it.copy(isLoading = false, unableToReadImageError = true)
                        }
                        return@launch
                    }

                    else -> _uiState.update { it.copy(isLoading = false) }
                }
            } catch (e: Exception) {
                Log.e("SNAPSHOT", "Error getting snapshot: " + e.message)
                _uiState.update {
                    it.copy(isLoading = false)
                }
                return@launch
            }
        }
    }

    /**
     * isHistory is set at once, before the coroutine starts, so the screen switches mode without
     * waiting; no tries are checked or used up.
     */
    fun makeHistoryCall(id: String) {
        _uiState.update {
            it.copy( isHistory = true)
        }
        Log.d("SNAPSHOT", "Getting history data of " + id)
        viewModelScope.launch {
            _uiState.update {
                it.copy(
                    isLoading = true,
                )
            }
            try {
                Log.d("SNAPSHOT", "OCR - API Call")
                val result = aPiRepository.gettingIndividulHistory(id)
                _uiState.update {
                    // The history result is appended, so any entries already in the list stay in
                    // front of it.
                    it.copy(
                        snapshot = it.snapshot + result,
                        isLoading = false
                    )
                }
                Log.d("SNAPSHOT", "OCR results" + result)
            } catch (e: Exception) {
                Log.e("SNAPSHOT", "Error getting snapshot: " + e.message)
                _uiState.update {
                    it.copy(
                        isLoading = false
                    )
                }
                return@launch
            }
        }
    }

    /**
     * Uses the same tries gate as makeSnapshotAPICall, but sets only the error flag, because no
     * loading was started.
     */
    fun handleFollowUp(question: String) {
        if(!tokenManager.getSubscription() && tokenManager.getAmountOfTriesLeft() == 0) {
            _uiState.update {
                it.copy(
                    outOfTriesError = true
                )
            }
            return
        }
        // With no answers yet there is no chat to continue, so the question is dropped and nothing
        // is shown.
        if(_uiState.value.snapshot.isEmpty()) {
            return
        }
        // Every follow-up reuses the chat id of the first entry, so all questions join the
        // conversation of the first answer.
        val chatId = _uiState.value.snapshot.first().answer.chat_id
        val followUpRequest = FollowUpRequest(question,chatId)
        viewModelScope.launch {
            _uiState.update {
                it.copy(
                    isLoading = true
                )
            }
            try {
                Log.d("SNAPSHOT", "OCR - Follow Up Call")
                val followUpResult = aPiRepository.chatFollowUp(followUpRequest)
                // The count is lowered only after chatFollowUp returns; if the call throws, the
                // count stays the same.
                tokenManager.setAmountOfTriesLeft(tokenManager.getAmountOfTriesLeft() - 1)
                Log.d("SNAPSHOT", "Current tries after snapshot" + tokenManager.getAmountOfTriesLeft())
                _uiState.update {
                    it.copy(
                        snapshot = it.snapshot + followUpResult,
                        isLoading = false
                    )
                }
                Log.d("SNAPSHOT", "Follow Up results" +  followUpResult)

            } catch(e: HttpException) {
                if(e.code() == 402) {
                    // Setting the stored count to 0 means the gate above stops the next follow-up
                    // locally, before any request, unless the user is subscribed.
                    tokenManager.setAmountOfTriesLeft(0 )
                    Log.e("SNAPSHOT", "Error getting snapshot: " + e.code())
                    _uiState.update {
                        it.copy(
                            isLoading = false,
                            outOfTriesError = true
                        )
                    }
                    return@launch
                }
                // Other HTTP codes only end loading, and no error flag is set.
                _uiState.update { it.copy(isLoading = false) }
            } catch(e: Exception) {
                Log.e("SNAPSHOT", "Error getting snapshot: " + e.message)
                _uiState.update {
                    it.copy(
                        isLoading = false
                    )
                }
            }
        }
    }

    /**
     * Replaces the whole state, so every flag returns to its default, including isSubscribed,
     * which becomes false, and the list becomes three copies of mockSnapshot.
     */
    fun getSnapshot() {
        //Dummy data
        _uiState.value =  SnapUiState(
            snapshot = listOf(mockSnapshot, mockSnapshot, mockSnapshot)
        )
    }

    fun handleReaction(reaction: AnswerReaction, oldSnapshot: Snapshot) {
        val reactionValue = reaction.getReactionRawValue()
        // If the entry already holds this raw value, for example tapping the same reaction twice,
        // no request is sent.
        if(oldSnapshot.reaction != reactionValue) {
            val reactionRequest = ReactionRequest(oldSnapshot._id,reactionValue)
            viewModelScope.launch {
                try {
                    Log.d("SNAPSHOT", "OCR - Follow Up Call")
                    val result = aPiRepository.chatReaction(reactionRequest)
                    Log.d("SNAPSHOT", "Like/Dislike response" + result)
                    Log.d("SNAPSHOT", oldSnapshot._id + ", " + reactionValue)
                    // The local list changes only after the server call returns, and each entry
                    // whose _id matches gets the new value; on failure the state stays as it was.
                    _uiState.update { currentState ->
                        currentState.copy(
                            snapshot = currentState.snapshot.map { i ->
                                if (i._id == oldSnapshot._id)
                                    i.copy(reaction = reactionValue)
                                else
                                    i
                            })
                        }
                } catch (e: Exception) {
                    // A failed reaction is only logged; neither isLoading nor any error flag is
                    // touched.
                    Log.e("SNAPSHOT", "Error getting snapshot: " + e.message)
                }
            }
        }
    }

    /**
     * Also resets isSubscribed to false; init does not run again, so the flag stays false until
     * the next makeSnapshotAPICall reads it from TokenManager.
     */
    fun resetSnapshot() {
        _uiState.value = SnapUiState()
    }
}
