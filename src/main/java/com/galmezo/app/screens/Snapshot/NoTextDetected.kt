/*
 * Two small building blocks of the answer screen: a small grey downward arrow icon, and the
 * message shown when no text is found. Both take no arguments and use the same grey for secondary
 * content.
 */
package com.galmezo.app.screens.Snapshot

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.ArrowDownward
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.galmezo.app.ui.theme.manrope

@Composable
fun DownwardArrow() {
    // The contentDescription is what accessibility services read, because the arrow carries no
    // text.
    Icon(
        imageVector = Icons.Outlined.ArrowDownward,
        contentDescription = "Next step",
        modifier = Modifier.size(16.dp),
        tint = Color(0xFF707584)
    )
}

/**
 * Shown in place of the answer when the server finds no text on the photo (HTTP 502).
 */
@Composable
fun NoTextDetected() {
    // Centres both lines horizontally with 10 dp between them, inside 20 dp of padding.
    Column(
        modifier = Modifier.padding(20.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(text = "No text detected", fontSize = 24.sp, fontWeight = FontWeight.Bold, fontFamily = manrope)
        // TextAlign.Center also centres the wrapped lines of the hint, not just the block.
        Text(
            text = "Try again with the question in focus.",
            fontSize = 16.sp,
            fontFamily = manrope,
            color = Color(0xFF707584),
            textAlign = TextAlign.Center
        )
    }
}
