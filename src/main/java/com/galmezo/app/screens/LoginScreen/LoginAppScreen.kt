/*
 * Lists the login flow's two screens, each tied to a title string resource.
 */
package com.galmezo.app.screens.LoginScreen

import com.galmezo.app.R

enum class LoginAppScreen(val title: Int) {
        Login(title = R.string.Login),
        OTP(title = R.string.OTP),
    }
