package com.galmezo.app.screens.askTutor

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

/**
 * The icon lambda lives in one object, so every caller reuses a single instance.
 */
object ComposableSingletonsAskTutorScreenKt {
    // Back arrow icon shown as the navigation icon of the screen
    internal val backIcon: @Composable () -> Unit = {
        Icon(Icons.Default.ArrowBack, contentDescription = "Back")
    }
}
