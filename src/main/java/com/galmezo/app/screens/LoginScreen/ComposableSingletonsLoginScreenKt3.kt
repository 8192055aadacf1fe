package com.galmezo.app.screens.LoginScreen

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal val ComposableSingletonsLoginScreenKt3: @Composable () -> Unit = @Composable {
    // Hardcoded text, not taken from string resources, so it is not translated.
    Text(text = "Enter your email")
}
