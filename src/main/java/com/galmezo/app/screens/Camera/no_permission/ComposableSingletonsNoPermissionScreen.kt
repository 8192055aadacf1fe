package com.galmezo.app.screens.Camera.no_permission

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

// Content of the "Grant Permission" button
internal val grantPermissionButtonContent: @Composable RowScope.() -> Unit = {
    Text(
        text = "Grant Permission",
        color = Color.Red,
    )
}
