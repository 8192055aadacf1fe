/*
 * Draws the three camera controls in one row and forwards each tap to the caller's lambda. The
 * composable holds no state, so flash mode, capture and gallery picking belong to whatever
 * supplies the callbacks.
 */
package com.galmezo.app.screens.Camera

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Camera
import androidx.compose.material.icons.filled.FlashOn
import androidx.compose.material.icons.filled.PhotoLibrary
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/**
 * Flash on the left, the shutter in the middle and the gallery on the right.
 */
@Composable
fun cameraButtons(
    toggleFlash: () -> Unit,
    capturePhoto: () -> Unit,
    onClickGalery: () -> Unit
) {
    // spacedBy puts 40 dp between the buttons, and vertical centring lines up the 72 dp shutter
    // with the smaller side buttons.
    Row(horizontalArrangement = Arrangement.spacedBy(40.dp), verticalAlignment = Alignment.CenterVertically) {
        // 0x66000000 is black at alpha 0x66, about 40 percent opacity, so the white icon stays
        // visible over a bright preview.
        IconButton(onClick = toggleFlash, modifier = Modifier.background(Color(0x66000000), CircleShape)) {
            // The descriptions Flash and Gallery are the labels the tests use to find and tap
            // these buttons.
            Icon(imageVector = Icons.Filled.FlashOn, contentDescription = "Flash", tint = Color.White)
        }
        // The shutter is bigger than the side buttons and drawn as a 4 dp white ring instead of a
        // filled circle.
        IconButton(onClick = capturePhoto, modifier = Modifier.size(72.dp).border(4.dp, Color.White, CircleShape)) {
            Icon(imageVector = Icons.Filled.Camera, contentDescription = "Take Photo", modifier = Modifier.size(48.dp), tint = Color.White)
        }
        IconButton(onClick = onClickGalery, modifier = Modifier.background(Color(0x66000000), CircleShape)) {
            Icon(imageVector = Icons.Filled.PhotoLibrary, contentDescription = "Gallery", tint = Color.White)
        }
    }
}
