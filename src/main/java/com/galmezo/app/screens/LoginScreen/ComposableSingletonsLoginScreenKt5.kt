package com.galmezo.app.screens.LoginScreen

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

import com.galmezo.app.ui.theme.manrope

internal val ComposableSingletonsLoginScreenKt5: @Composable RowScope.() -> Unit = @Composable {
    // Same size, weight and font as the Google label, but a different color.
    Text(
        text = "Start with your number",
        color = Color(0xFF51586B),
        fontSize = 16.sp,
        fontWeight = FontWeight.Medium,
        fontFamily = manrope
    )
}
