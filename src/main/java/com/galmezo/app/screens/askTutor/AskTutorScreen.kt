/*
 * Draws a chat screen where the user types a question, sends it to the view model and sees each
 * exchange as a question bubble and an answer bubble. AskTutorScreen collects the view model's
 * uiState flow and uses it to draw the conversation list, the text field bound to uiState.text,
 * and a send button whose icon changes while isLoading is true. Typing goes through onTextChanged
 * and sending goes through askInitial, so the text on screen comes back from the state rather than
 * being held locally. When the state reports outOfTriesError, the screen navigates to the paywall
 * and removes itself from the back stack. Chat, asked and Response hold no state and draw one
 * exchange.
 */
package com.galmezo.app.screens.askTutor

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowUpward
import androidx.compose.material.icons.filled.Square
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController

import com.galmezo.app.Model.askTutor.AsktutorResponse
import com.galmezo.app.R
import com.galmezo.app.screens.MainCameraContainer.Screen

@Composable
fun AskTutorScreen(
    model: AskTutorViewModel = viewModel(factory = AskTutorViewModel.Factory),
    navController: NavController,
    didGetPayWallError: () -> Unit
) {
    // Every new value emitted by the flow recomposes this screen, so all fields read below come
    // from one state snapshot.
    val uiState by model.uiState.collectAsState()
    // Read here during composition because the click handler runs outside composition, where
    // composition locals cannot be read.
    val focusManager = LocalFocusManager.current

    // Keyed on the flag, so the effect restarts only when outOfTriesError changes. The inner check
    // skips navigation when the flag is false, both on first composition and when it flips back.
    LaunchedEffect(uiState.outOfTriesError) {
        if (uiState.outOfTriesError) {
            // Because inclusive is true, the Asktutor entry itself is popped as well. Going back
            // from the paywall therefore lands on whatever was below this screen, not on this
            // screen.
            navController.navigate(Screen.Paywall.route) {
                popUpTo(Screen.Asktutor.route) {
                    inclusive = true
                }
            }
        }
    }

    Scaffold(
        topBar = {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 20.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Pops back to the previous destination in the NavController's back stack.
                IconButton(onClick = { navController.navigateUp() }) {
                    Icon(
                        painter = painterResource(id = R.drawable.compose_navbar),
                        contentDescription = null
                    )
                }
            }
        }
    ) { paddingValue ->
        Column(modifier = Modifier.padding(paddingValue).padding(horizontal = 20.dp), horizontalAlignment = Alignment.CenterHorizontally) {
            // The Box lets the input bar overlay the list at the bottom. The list's 60dp bottom
            // padding is larger than the bar's 50dp height, so the last message stays visible with
            // a 10dp gap above the bar.
            Box(modifier = Modifier.fillMaxSize()) {
                LazyColumn(modifier = Modifier
                    .fillMaxSize()
                    .padding(top = 10.dp)
                    .padding(bottom = 60.dp),
                    verticalArrangement = Arrangement.spacedBy(16.dp)
                ) {
                    // Each conversation entry becomes one Chat. The list has no keys, so items are
                    // identified by position.
                    items(uiState.conversations) { conversation ->
                        Chat(asktutorResponse = conversation)
                    }
                }

                // Clip and border use the same 28dp shape, so the text field's area and the thin
                // outline follow one rounded edge.
                Box(
                    modifier = Modifier
                        .align(Alignment.BottomCenter)
                        .width(390.dp)
                        .height(50.dp)
                        .clip(RoundedCornerShape(28.dp))
                        .border(BorderStroke(0.5.dp, Color(0xFFB1BCCD)), RoundedCornerShape(28.dp))
                ) {
                    Row(
                        modifier = Modifier.fillMaxWidth().padding(end = 12.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // A controlled field: it shows only uiState.text, so a keystroke appears
                        // only after onTextChanged updates the state. Every container and
                        // indicator color is transparent, so the surrounding Box border is the
                        // only visible outline.
                        TextField(
                            value = uiState.text,
                            onValueChange = { newText -> model.onTextChanged(newText) },
                            modifier = Modifier.weight(1F),
                            singleLine = true,
                            colors = TextFieldDefaults.colors(
                                focusedContainerColor = Color.Transparent,
                                unfocusedContainerColor = Color.Transparent,
                                disabledContainerColor = Color.Transparent,
                                errorContainerColor = Color.Transparent,
                                focusedIndicatorColor = Color.Transparent,
                                unfocusedIndicatorColor = Color.Transparent,
                                disabledIndicatorColor = Color.Transparent,
                                errorIndicatorColor = Color.Transparent,
                            )
                        )

                        // The 30dp circular send button. Its click handler does not check
                        // isLoading, so a tap while loading also reaches askInitial.
                        Box(
                            modifier = Modifier
                                .size(30.dp)
                                .background(
                                    color = Color(0xFF675AEA),
                                    shape = CircleShape
                                )
                                .clickable {
                                    // Clearing focus first takes focus off the text field before
                                    // the question is sent.
                                    focusManager.clearFocus()
                                    // Sends whatever text the state currently holds. Resetting the
                                    // field, if that happens, is left to the view model.
                                    model.askInitial(uiState.text)
                                },
                            contentAlignment = Alignment.Center
                        ) {
                            // A square icon is shown while a request is loading and an arrow
                            // otherwise. Both icons use the same content description.
                            if (uiState.isLoading) {
                                Icon(
                                    imageVector = Icons.Default.Square,
                                    contentDescription = "Upward Arrow",
                                    modifier = Modifier.size(18.dp),
                                    tint = Color.White
                                )
                            } else {
                                Icon(
                                    imageVector = Icons.Default.ArrowUpward, // Upward arrow
                                    contentDescription = "Upward Arrow",
                                    modifier = Modifier.size(18.dp),
                                    tint = Color.White
                                )
                            }
                        }
                    }
                }
            }
        }
    }
}

@Preview
@Composable
fun AskTutorScreenPreview() {

}

/**
 * The Column aligns children to Start, but each Box overrides this with End, so both bubbles sit
 * on the right. A null question or answer is skipped, leaving an empty Box that still takes part
 * in the 8dp spacing.
 */
@Composable
fun Chat(asktutorResponse: AsktutorResponse) {
    Column(verticalArrangement = Arrangement.spacedBy(8.dp), horizontalAlignment = Alignment.Start) {
        Box(
            modifier = Modifier.align(Alignment.End)
        ) { asktutorResponse.question?.let { asked(it) } }
        Box(modifier = Modifier.align(Alignment.End)) {
            asktutorResponse.answer?.let { Response(it) }
        }
    }
}

@Composable
fun asked(question: String) {
    // Background comes before padding, so the purple rounded fill extends 16dp horizontally and
    // 5dp vertically around the text.
    Box(
        modifier = Modifier
            .background(
                color = Color(0xFF6164FF),
                shape = RoundedCornerShape(8.dp)
            )
            .padding(horizontal = 16.dp, vertical = 5.dp),
        contentAlignment = Alignment.CenterEnd
    ) {
        Text(text = question, color = Color(0xFFFDFDFD))
    }
}

@Composable
fun Response(respontString: String) {
    // The border is drawn first and the white fill second, both with the same 8dp shape. Padding
    // comes last, so it insets the text inside the outlined bubble.
    Box(
        modifier = Modifier
            .border(0.5.dp, Color(0xFFB1BCCD), shape = RoundedCornerShape(8.dp))
            .background(
                color = Color(0xFFFFFFFF),
                shape = RoundedCornerShape(8.dp)
            )
            .padding(horizontal = 16.dp, vertical = 5.dp),
        contentAlignment = Alignment.CenterEnd
    ) {
        Text(text = respontString, color = Color(0xFF000000))
    }
}
