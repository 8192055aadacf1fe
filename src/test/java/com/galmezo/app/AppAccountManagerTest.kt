/*
 * Checks that login and logout flip checkLoginStatus and reach every registered listener in order,
 * while a listener removed before any change hears nothing.
 */
package com.galmezo.app

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test

class AppAccountManagerTest {
    @Test
    fun loginAndLogoutSetTheStateAndNotifyEveryListener() {
        val manager = AppAccountManager()
        val first = mutableListOf<Boolean>()
        val second = mutableListOf<Boolean>()
        val removed = mutableListOf<Boolean>()
        val removedListener = object : AppAccountManager.LoginStateListener {
            override fun onLoginStateChanged(isLoggedIn: Boolean) { removed += isLoggedIn }
        }
        manager.addLoginStateListener(object : AppAccountManager.LoginStateListener {
            override fun onLoginStateChanged(isLoggedIn: Boolean) { first += isLoggedIn }
        })
        manager.addLoginStateListener(object : AppAccountManager.LoginStateListener {
            override fun onLoginStateChanged(isLoggedIn: Boolean) { second += isLoggedIn }
        })
        // The listener is added and then removed before any change, so removed must stay empty. A
        // listener still attached would record true and false.
        manager.addLoginStateListener(removedListener)
        manager.removeLoginStateListener(removedListener)
        manager.login()
        assertEquals(true, manager.checkLoginStatus())
        manager.logout()
        assertFalse(manager.checkLoginStatus())
        // Each listener gets exactly one call per change and none at registration, so the list
        // reads login then logout.
        assertEquals(listOf(true, false), first)
        assertEquals(listOf(true, false), second)
        assertEquals(emptyList<Boolean>(), removed)
    }
}
