package com.galmezo.app.screens.LoginScreen

import androidx.compose.runtime.Composable

/**
 * Empty content lambda; invoking it emits no UI.
 */
internal val ComposableSingletonsLoginScreenKt1: @Composable () -> Unit = @Composable { }
