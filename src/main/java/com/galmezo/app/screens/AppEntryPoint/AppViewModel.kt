/*
 * Holds login, loading, error, remaining-tries and subscription state as read-only StateFlows
 * backed by private mutable flows. checkLoginStatus fills them by fetching the user from the
 * repository in viewModelScope, while setLoggedIn and logOut change only the login flag. The plain
 * getters read current values without collecting. The companion Factory builds the instance with
 * the repository from the application's container.
 */
package com.galmezo.app.screens.AppEntryPoint

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider.AndroidViewModelFactory.Companion.APPLICATION_KEY
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import com.galmezo.app.MyApp
import com.galmezo.app.data.APiRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

class AppViewModel(private val aPiRepository: APiRepository) : ViewModel(){
    private val _isLoggedIn = MutableStateFlow(false)
    val isLoggedIn: StateFlow<Boolean> get() = _isLoggedIn

    private val _loading = MutableStateFlow(true)
    val loading: StateFlow<Boolean> get() = _loading

    private val _error = MutableStateFlow<String?>(null)
    val error: StateFlow<String?> get() = _error

    private val _triesleft = MutableStateFlow(0)
    val triesLeft: StateFlow<Int> get() = _triesleft

    private val _isSubscribed = MutableStateFlow(false)
    val isSubscribed: StateFlow<Boolean> get() = _isSubscribed


    /**
     * Starts with loading true, and any exception from getUser or from reading the returned fields
     * ends with not logged in and loading false, leaving triesLeft, isSubscribed and error at
     * their previous values.
     */
    fun checkLoginStatus(){
        viewModelScope.launch {
            _loading.value = true
            //if user info is not null then set isloggedin to true
            try {
                val user_info = aPiRepository.getUser()
                try {
                    _isLoggedIn.value = user_info != null
                    _loading.value = false
                    _triesleft.value = user_info.balance
                    // A null subscription counts as not subscribed.
                    _isSubscribed.value = user_info.subscription ?: false
                    _error.value = null

                }catch (e: Exception){
                    _isLoggedIn.value = false
                    _loading.value = false
                }
            }catch (e: Exception){
                _isLoggedIn.value = false
                _loading.value = false
            }

        }
    }

    fun setLoggedIn(login : Boolean){
        _isLoggedIn.value = login
    }

    /**
     * Only the login flag is cleared, so tries and subscription keep their last values.
     */
    fun logOut(){
        _isLoggedIn.value = false
    }

    // JVM name differs from the triesLeft property getter
    @JvmName("getTriesLeft_2")
    fun getTriesLeft(): Int {
        return _triesleft.value
    }

    fun getIsSubscribed(): Boolean {
        return _isSubscribed.value
    }

    companion object{
        val Factory = viewModelFactory {
            initializer {
                // The application object is cast to MyApp, so the cast throws if the process's
                // Application is another class.
                AppViewModel((this[APPLICATION_KEY] as MyApp).container.aPiRepository)
            }

        }
    }

}
