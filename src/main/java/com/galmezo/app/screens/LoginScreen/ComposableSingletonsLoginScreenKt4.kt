package com.galmezo.app.screens.LoginScreen

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.galmezo.app.R
import com.galmezo.app.ui.theme.manrope

// Content of the Google sign-in button: icon followed by label
internal val ComposableSingletonsLoginScreenKt4: @Composable RowScope.() -> Unit = @Composable {
    // The nested Row keeps the icon and label 8dp apart and vertically centered, whatever the
    // outer row does.
    Row(
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The fixed 20dp size stops the drawable from setting the icon's size.
        Image(
            painter = painterResource(id = R.drawable.google),
            contentDescription = "Google Icon",
            modifier = Modifier.size(20.dp)
        )
        // Color and font are set here rather than inherited from the surrounding button.
        Text(
            text = "Sign in with Google",
            color = Color(0xFF6150EF),
            fontSize = 16.sp,
            fontWeight = FontWeight.Medium,
            fontFamily = manrope
        )
    }
}
