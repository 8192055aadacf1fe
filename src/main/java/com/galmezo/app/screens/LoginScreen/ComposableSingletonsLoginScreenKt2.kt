package com.galmezo.app.screens.LoginScreen

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import com.galmezo.app.R

internal val ComposableSingletonsLoginScreenKt2: @Composable () -> Unit = @Composable {
    // The back arrow mirrors in right-to-left layouts, and its description is localized for screen
    // readers.
    Icon(
        imageVector = Icons.AutoMirrored.Filled.ArrowBack,
        contentDescription = stringResource(id = R.string.back_button)
    )
}
