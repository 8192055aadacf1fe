/*
 * Runs account deletion and logout for the settings screen by delegating to APiRepository. Each
 * call launches its own coroutine on viewModelScope and returns at once. Failures are logged under
 * the tag Settings and then swallowed, so the caller gets neither a result nor an error back.
 */
package com.galmezo.app.screens.SettingScreen

import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import com.galmezo.app.MyApp
import com.galmezo.app.data.APiRepository
import kotlinx.coroutines.launch

class SettingScreenViewModel(private val aPiRepository: APiRepository) : ViewModel() {

    companion object {
        val Factory = viewModelFactory {
            initializer {
                // The repository comes from the application's container, so the cast requires the
                // Application to be MyApp.
                val aPiRepository = (this[ViewModelProvider.AndroidViewModelFactory.APPLICATION_KEY] as MyApp).container.aPiRepository
                SettingScreenViewModel(aPiRepository = aPiRepository)
            }
        }
    }

    fun deleteAccount() {
        // Work launched here is cancelled if the ViewModel is cleared before it finishes.
        viewModelScope.launch {
            try {
                aPiRepository.deleteAccount()
            } catch (e: Exception) {
                Log.e("Settings", "Error deleting account: ${e.message}")
            }
        }
    }

    fun logOut() {
        viewModelScope.launch {
            try {
                aPiRepository.logOut()
            } catch (e: Exception) {
                Log.e("Settings", "Error logging out: ${e.message}")
            }
        }
    }
}
