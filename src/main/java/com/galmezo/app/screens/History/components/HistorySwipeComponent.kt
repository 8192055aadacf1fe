/*
 * Builds the top bar of a chat screen with Jetpack Compose. It has a prompt pill, settings and
 * history circle icons, and a "Chat" title with an up or down arrow.
 * HistorySwipeComponentWithTitle uses the expanded flag to pick a layout. When expanded, the
 * prompt row sits above the title in a column. When collapsed, a full-width row puts the title at
 * the start and the icon pair at the end. Callbacks pass down unchanged: the settings circle calls
 * didSelectSettings, the prompt pill calls onTypeAQuestionOutTapped, and the history circle has no
 * click handler.
 */
package com.galmezo.app.screens.History.components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.History
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.KeyboardArrowUp
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.galmezo.app.ui.theme.manrope

/**
 * Renders the prompt row on a gray surface with empty callbacks so it can be seen in the IDE
 * preview.
 */
@Composable
@Preview
private fun Preview_HistorySwipeComponent() {
    Surface(
        color = Color.Gray
    ) {
        HistorySwipeComponent(
            didSelectSettings = {},
            onTypeAQuestionOutTapped = {}
        )
    }
}

/**
 * The expanded flag only chooses the layout and is never changed here, so the caller must hold and
 * flip it. In the collapsed branch the prompt pill is not shown, so onTypeAQuestionOutTapped goes
 * unused.
 */
@Composable
fun HistorySwipeComponentWithTitle(
    expanded: Boolean,
    didSelectSettings: () -> Unit,
    onTypeAQuestionOutTapped: () -> Unit
) {
    if (expanded) {
        Column(
            modifier = Modifier
                .padding(start = 10.dp)
                .padding(top = 10.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // Child Views
            HistorySwipeComponent(
                didSelectSettings = didSelectSettings,
                onTypeAQuestionOutTapped = onTypeAQuestionOutTapped
            )
            // This branch only runs when expanded is true, so the arrow under the prompt row
            // points up.
            chatWithArrow(
                expanded = expanded
            )
        }
    } else {
        // SpaceBetween across the full width sends the title to the start edge and the icon pair
        // to the end edge, inside 10 dp padding on the top, start and end.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 10.dp)
                .padding(start = 10.dp)
                .padding(end = 10.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.Top
        ) {
            // Child Views
            chatWithArrow(
                expanded = expanded
            )
            // Passing true removes the tinted circle behind the history icon only; the settings
            // circle keeps its tint.
            settingsAndHistory(
                transparentBackground = true,
                didSelectSettings = didSelectSettings
            )
        }
    }
}

/**
 * Draws the settings and history circles 7 dp apart, each 40 dp with a 28 dp icon centered in it;
 * only the settings circle reacts to taps.
 */
@Composable
fun settingsAndHistory(
    transparentBackground: Boolean,
    didSelectSettings: () -> Unit
) {
    // Remembering the interaction source keeps one instance across recompositions; with indication
    // set to null, a tap shows no ripple.
    val interactionSource = remember {MutableInteractionSource()}
    Row(
        modifier = Modifier,
        horizontalArrangement = Arrangement.spacedBy(7.dp),
        verticalAlignment = Alignment.Top
    ) {
        // Child Views
        // Settings
        Box(
            modifier = Modifier
                .size(40.dp)
                .clickable(
                    interactionSource = interactionSource,
                    indication = null,
                    onClick = {
                        didSelectSettings.invoke()
                    }
                )
                .background(
                    color = Color(0x1F492EF4),
                    shape = CircleShape
                ),
            contentAlignment = Alignment.Center
        ){
            Icon(
                imageVector = Icons.Filled.Settings,
                contentDescription = "",
                modifier = Modifier
                    .size(28.dp),
                tint = Color(0xFF4C31F4)
            )
        }

        // History
        Box(
            modifier = Modifier
                .size(40.dp)
                .background(
                    color = if (transparentBackground) Color.Transparent else Color(0x1F492EF4),
                    shape = CircleShape
                ),
            contentAlignment = Alignment.Center
        ){
            Icon(
                imageVector = Icons.Filled.History,
                contentDescription = "",
                modifier = Modifier
                    .size(28.dp),
                tint = Color(0xFF4C31F4)
            )
        }
    }
}

/**
 * Shows the "Chat" title in the manrope font followed by an arrow that reflects expanded, up when
 * true and down when false; it only displays the state and takes no taps.
 */
@Composable
fun chatWithArrow(
    expanded: Boolean
) {
    Row(
        modifier = Modifier,
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Child Views
        // Title
        Text(
            text = "Chat",
            fontSize = 25.sp,
            fontWeight = FontWeight.Medium,
            fontFamily = manrope
        )
        // Expand / collapse arrow
        Icon(
            imageVector = if (expanded) Icons.Filled.KeyboardArrowUp else Icons.Filled.KeyboardArrowDown,
            contentDescription = "",
            modifier = Modifier
                .size(28.dp),
            tint = Color.Black
        )
    }
}

/**
 * Lays out the prompt pill, the settings circle and the history circle in one row, 7 dp apart and
 * centered vertically.
 */
@Composable
fun HistorySwipeComponent(
    didSelectSettings: () -> Unit,
    onTypeAQuestionOutTapped: () -> Unit
) {
    val interactionSource = remember {MutableInteractionSource()}
    // A second source keeps presses on the settings circle apart from presses on the prompt pill.
    val settingsInteractionSource = remember {MutableInteractionSource()}
    // Modifier order sets the pill's size. The 10 dp vertical padding comes before height, so the
    // slot is 60 dp tall while the gray shape and tap area are 40 dp. The 16 dp start and 120 dp
    // end padding come after clickable, so they widen both the gray pill and its tap area.
    Row(
        modifier = Modifier,
        horizontalArrangement = Arrangement.spacedBy(7.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Child Views
        Box(
            modifier = Modifier
                .padding(vertical = 10.dp)
                .height(40.dp)
                .background(
                    color = Color(0xFFEEEFF3),
                    shape = RoundedCornerShape(50.dp)
                )
                .clickable(
                    interactionSource = interactionSource,
                    indication = null,
                    onClick = {
                        onTypeAQuestionOutTapped()
                    }
                )
                .padding(start = 16.dp)
                .padding(end = 120.dp),
            contentAlignment = Alignment.Center
        ) {
            // The 16 dp start and 120 dp end padding push this centered placeholder text toward
            // the left part of the pill.
            Text(
                text = "Type A Question Out.",
                color = Color.Gray,
                fontSize = 12.sp
            )
        }

        // Box of buttons
        // Settings
        Box(
            modifier = Modifier
                .clickable(
                    interactionSource = settingsInteractionSource,
                    indication = null,
                    onClick = {
                        didSelectSettings.invoke()
                    }
                )
                .size(40.dp)
                .background(
                    color = Color(0x1F492EF4),
                    shape = CircleShape
                ),
            contentAlignment = Alignment.Center
        ){
            // This circle is clickable over its full 40 dp, because no padding sits between
            // clickable, size and background.
            Icon(
                imageVector = Icons.Filled.Settings,
                contentDescription = "",
                modifier = Modifier
                    .size(28.dp),
                tint = Color(0xFF4C31F4)
            )
        }

        // History
        Box(
            modifier = Modifier
                .size(40.dp)
                .background(
                    color = Color(0x1F492EF4),
                    shape = CircleShape
                ),
            contentAlignment = Alignment.Center
        ){
            // Unlike in settingsAndHistory, this history circle always has the tinted background,
            // and it has no click handler.
            Icon(
                imageVector = Icons.Filled.History,
                contentDescription = "",
                modifier = Modifier
                    .size(28.dp),
                tint = Color(0xFF4C31F4)
            )
        }
    }
}
