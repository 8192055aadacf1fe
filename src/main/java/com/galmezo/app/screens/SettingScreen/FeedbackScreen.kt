package com.galmezo.app.screens.SettingScreen

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal val feedbackTitleLambda: @Composable () -> Unit = { Text("Feedback") }

/**
 * AutoMirrored flips the arrow in right-to-left layouts, so it still points toward the previous
 * screen.
 */
internal val feedbackBackIconLambda: @Composable () -> Unit = {
    Icon(
        imageVector = Icons.AutoMirrored.Filled.ArrowBack,
        contentDescription = "Back",
    )
}

internal val feedbackPlaceholderLambda: @Composable () -> Unit = { Text("Write your feedback here...") }
