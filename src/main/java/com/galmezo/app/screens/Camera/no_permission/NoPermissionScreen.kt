/*
 * Shows a card telling the user that camera access is missing, with a button to ask for it. The
 * public composable only passes the permission callback to a private layout, which stacks a
 * centered title and description above the button. Nothing here keeps state, so what a tap does is
 * decided entirely by the caller's callback.
 */
package com.galmezo.app.screens.Camera.no_permission

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

@Composable
fun NoPermissionScreen(
    onRequestPermission: () -> Unit
) {
    NoPermissionContent(onRequestPermission)
}

@Composable
private fun NoPermissionContent(
    onRequestPermission: () -> Unit
) {
    // Wrapping the content lets the card size itself to the text and button, with a 16dp margin
    // around it.
    Card(
        modifier = Modifier
            .wrapContentSize()
            .padding(16.dp)
    ) {
        // Background comes before padding in the modifier chain, so the dark color also fills the
        // 20dp inset.
        Column(
            modifier = Modifier
                .wrapContentSize()
                .background(Color(0xFF1C1C1F))
                .padding(20.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(30.dp)
        ) {
            TitleAndDescription(
                "Whoops, camera access is required!",
                "We don’t have access to your camera to use snapshot mode to answer your questions!"
                    .trimIndent()
            )

            // The callback is passed straight to onClick, so each tap calls it once. The container
            // color has alpha 0x40, about 25% opacity.
            Button(
                onClick = onRequestPermission,
                modifier = Modifier.width(160.dp),
                colors = ButtonDefaults.buttonColors(
                    containerColor = Color(0x40E54D42),
                    contentColor = Color(0xFFFF3E30)
                ),
                content = { Text(text = "Grant permission") }
            )
        }
    }
}

@Composable
private fun TitleAndDescription(
    title: String,
    description: String
) {
    Column(
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(10.dp)
    ) {
        // The title is forced to white to stand out on the dark column. The description keeps the
        // theme's default content color.
        Text(
            text = title,
            style = MaterialTheme.typography.titleMedium,
            textAlign = TextAlign.Center,
            color = Color.White,
            modifier = Modifier.fillMaxWidth()
        )

        // Full width plus centered alignment makes wrapped lines center across the column instead
        // of hugging the left edge.
        Text(
            text = description,
            style = MaterialTheme.typography.bodySmall,
            textAlign = TextAlign.Center,
            modifier = Modifier.fillMaxWidth()
        )
    }
}
