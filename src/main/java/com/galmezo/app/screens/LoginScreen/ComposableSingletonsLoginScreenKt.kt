/*
 * Holds ready-made composable lambdas for icon, label and button-content slots on the login
 * screen. Because they are vals on an object, each lambda is built once, the first time the object
 * is used, and the same instance is reused after that. The two button contents take a RowScope
 * receiver, while the other values fit plain () -> Unit slots.
 */
package com.galmezo.app.screens.LoginScreen

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.galmezo.app.R
import com.galmezo.app.ui.theme.manrope

/**
 * Container object for the composable lambdas used by LoginScreen.
 */
object ComposableSingletonsLoginScreenKt {
    /**
     * Renders nothing, for a () -> Unit slot that must be filled but should stay blank.
     */
    internal val emptyContent: @Composable () -> Unit = @Composable { }

    /**
     * The content description comes from a string resource, unlike the literal texts further down.
     */
    internal val backArrowIcon: @Composable () -> Unit = @Composable {
        Icon(
            imageVector = Icons.AutoMirrored.Filled.ArrowBack,
            contentDescription = stringResource(id = R.string.back_button)
        )
    }

    /**
     * No style arguments are passed, so the text takes whatever text style surrounds it.
     */
    internal val enterEmailLabel: @Composable () -> Unit = @Composable {
        Text(text = "Enter your email")
    }

    /**
     * Content of the Google sign-in button: icon followed by label. This and
     * startWithNumberButtonContent need a RowScope receiver and cannot fill a plain () -> Unit slot.
     */
    internal val googleSignInButtonContent: @Composable RowScope.() -> Unit = @Composable {
        // The inner Row sets its own 8.dp gap and vertical centering, whatever arrangement the
        // outer RowScope uses.
        Row(
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The fixed 20.dp size keeps the drawable at a set size next to the 16.sp label,
            // rather than its intrinsic size.
            Image(
                painter = painterResource(id = R.drawable.google),
                contentDescription = "Google Icon",
                modifier = Modifier.size(20.dp)
            )
            // Size, weight and font family match startWithNumberButtonContent; only the color
            // differs.
            Text(
                text = "Sign in with Google",
                color = Color(0xFF6150EF),
                fontSize = 16.sp,
                fontWeight = FontWeight.Medium,
                fontFamily = manrope
            )
        }
    }

    /**
     * There is a single child, so the Text goes straight into the RowScope with no inner Row.
     */
    internal val startWithNumberButtonContent: @Composable RowScope.() -> Unit = @Composable {
        Text(
            text = "Start with your number",
            color = Color(0xFF51586B),
            fontSize = 16.sp,
            fontWeight = FontWeight.Medium,
            fontFamily = manrope
        )
    }
}
