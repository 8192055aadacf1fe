/*
 * Gives the camera screen the captured photo, the remaining free tries and the subscription flag
 * as read-only state flows. The tries and subscription values are copied from the token manager
 * when the view model is built and again on each getInfoFromManager call, so stored changes made
 * elsewhere show only after that refresh. updateTries asks the repository for one more free
 * question before either count moves. The Factory supplies the repository from the application's
 * container and a fresh token manager.
 */
package com.galmezo.app.screens.Camera.photoCapture

import android.graphics.Bitmap
import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProvider.AndroidViewModelFactory.Companion.APPLICATION_KEY
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import com.galmezo.app.MyApp
import com.galmezo.app.data.APiRepository
import com.galmezo.app.data.TokenManager
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class CameraViewModel(private val tokenManager: TokenManager,private val aPiRepository: APiRepository) : ViewModel() {
    private val _state = MutableStateFlow(CameraState())

    val state = _state.asStateFlow()

    /**
     * Starts at 0 only until init copies the stored count in.
     */
    private val _triesleft = MutableStateFlow<Int>(0)

    val triesLeft : StateFlow<Int> = _triesleft

    private val _isSubscribed = MutableStateFlow<Boolean>(false)

    val isSubscribed : StateFlow<Boolean> = _isSubscribed

    init {
        getInfoFromManager()
    }

    /**
     * Returns a one-time snapshot; to follow later changes, collect triesLeft instead.
     */
    fun getTriesLeft(): Int{
        return _triesleft.value
    }

    fun getIsSubscribed(): Boolean {
        return _isSubscribed.value
    }

    private fun updateCapturedPhotoState(updatedPhoto : Bitmap?){
        _state.value.capturedImage?.recycle()
        _state.value = _state.value.copy(
            capturedImage = updatedPhoto
        )
    }

    /**
     * The coroutine runs in viewModelScope, so it is cancelled if the view model is cleared while
     * the request is still pending.
     */
    fun updateTries(onComplete: (() -> Unit)? = null) {
        viewModelScope.launch {
            try {
                val result = aPiRepository.addFreeQuestion()
                Log.d("CameraViewModel", result.toString())
                // Both counters move together and only after the request returns; a failed request
                // (an HTTP error or no connection) leaves both unchanged.
                _triesleft.value ++
                tokenManager.setAmountOfTriesLeft(tokenManager.getAmountOfTriesLeft() + 1)
            } catch (e: Exception) {
                Log.e("CameraViewModel", "Error adding free question: ${e.message}")
            } finally {
                // Runs on success and on failure alike, so callers can always end their
                // waiting state.
                onComplete?.invoke()
            }
        }
    }

    /**
     * Recycling frees the bitmap's pixel memory, but the state still refers to it, so it must not
     * be drawn after this point.
     */
    override fun onCleared() {
        state.value.capturedImage?.recycle()
        super.onCleared()
    }

    fun getInfoFromManager(){
        _triesleft.value = tokenManager.getAmountOfTriesLeft()
        _isSubscribed.value = tokenManager.getSubscription()
    }

    companion object{
        val Factory : ViewModelProvider.Factory = viewModelFactory {
            initializer {
                val application = (this[APPLICATION_KEY] as MyApp)
                // Each view model built by this factory gets its own TokenManager, while the
                // repository instance is the one shared through the container.
                val tokenManager = TokenManager(application.applicationContext)
                val aPiRepository = application.container.aPiRepository
                CameraViewModel(tokenManager,aPiRepository)
            }
        }
    }
}
