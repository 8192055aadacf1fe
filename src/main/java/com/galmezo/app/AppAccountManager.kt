/*
 * Keeps a logged-in flag in memory. login and logout set it, then pass the new value to each
 * registered listener in the order they were added.
 */
package com.galmezo.app

class AppAccountManager {
    /**
     * Setting this property directly skips the listener calls that login and logout make.
     */
    var isUserLoggedIn = false

    private val loginStateListeners = mutableListOf<LoginStateListener>()

    fun login() {
        isUserLoggedIn = true
        notifyListeners()
    }

    fun logout() {
        isUserLoggedIn = false
        notifyListeners()
    }

    fun checkLoginStatus(): Boolean {
        return isUserLoggedIn
    }

    private fun notifyListeners() {
        for (listener in loginStateListeners) {
            listener.onLoginStateChanged(isUserLoggedIn)
        }
    }

    fun addLoginStateListener(listener: LoginStateListener) {
        loginStateListeners.add(listener)
    }

    fun removeLoginStateListener(listener: LoginStateListener) {
        loginStateListeners.remove(listener)
    }

    interface LoginStateListener {
        fun onLoginStateChanged(isLoggedIn: Boolean)
    }
}
