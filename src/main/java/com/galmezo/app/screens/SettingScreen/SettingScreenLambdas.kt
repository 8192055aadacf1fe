/*
 * Holds fixed composable lambdas for the settings screens: a title, a back icon and several labels
 * and messages. Each one is a top-level val, so it is created once and the same instance is
 * reused.
 */
package com.galmezo.app.screens.SettingScreen

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal val settingsTitleLambda: @Composable () -> Unit = { Text("Settings", style = MaterialTheme.typography.titleLarge) }

internal val settingsBackIconLambda: @Composable () -> Unit = {
    Icon(
        imageVector = Icons.Filled.ArrowBack,
        contentDescription = "Back",
    )
}

/**
 * The RowScope receiver matches the content slot of a Material 3 Button, so these Yes/No labels
 * can be passed in as they are. The title and message lambdas have no receiver, so they fit plain
 * composable slots instead.
 */
internal val firstYesButtonLambda: @Composable RowScope.() -> Unit = { Text("Yes") }

internal val firstNoButtonLambda: @Composable RowScope.() -> Unit = { Text("No") }

internal val logoutConfirmLambda: @Composable () -> Unit = { Text("Confirm account log out") }

internal val leavingMessageLambda: @Composable () -> Unit = { Text("Are You really leaving us...?") }

internal val deleteAccountMessageLambda: @Composable () -> Unit = { Text("Are you sure you want to delete your account?") }

internal val secondYesButtonLambda: @Composable RowScope.() -> Unit = { Text("Yes") }

internal val secondNoButtonLambda: @Composable RowScope.() -> Unit = { Text("No") }

internal val deleteAccountConfirmLambda: @Composable () -> Unit = { Text("Confirm deleting account") }

internal val thirdYesButtonLambda: @Composable RowScope.() -> Unit = { Text("Yes") }

internal val thirdNoButtonLambda: @Composable RowScope.() -> Unit = { Text("No") }
