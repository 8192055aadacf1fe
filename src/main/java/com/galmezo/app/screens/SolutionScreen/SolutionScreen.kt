/*
 * Renders a Jetpack Compose screen for a worked solution. It is one scrolling list holding an
 * offer card, the final-answer card, a steps header, one tappable card per step and a Start
 * footer. Two remembered values are shared by the step cards, the Start button and the popup: a
 * dialog-visible flag and a nullable selected step index. Tapping a step or Start writes the index
 * and raises the flag. The popup then shows the step at that index, and its next icon moves the
 * index forward or closes the dialog after the last step. finalAnswerCell, stepCell and PopUp hold
 * no state and get their data and callbacks from SolutionScreen.
 */
package com.galmezo.app.screens.SolutionScreen

import android.os.Build
import androidx.annotation.RequiresApi
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog

import com.galmezo.app.Model.Snapshot.fakeAnswer
import com.galmezo.app.Model.Snapshot.Steps
import com.galmezo.app.ui.theme.manrope

import kotlin.ranges.coerceAtMost

/**
 * Both state values use remember, so they survive recomposition but are reset when the composable
 * leaves the composition or the activity is recreated.
 */
@RequiresApi(Build.VERSION_CODES.O)
@Composable
fun SolutionScreen(
    finalAnswer: String,
    list: List<Steps>,
    // receive steps data
) {
    // State for controlling the dialog
    val showDialog = remember { mutableStateOf(false) }

    // Index of the currently selected step
    val selectedStepIndex = remember { mutableStateOf<Int?>(null) }

    // spacedBy adds 8dp between every item, including the fixed header and footer items, on top of
    // each item's own padding.
    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        // Card offering other solution methods
        item {
            Box(
                contentAlignment = Alignment.CenterStart,
                modifier = Modifier.fillMaxWidth().padding(start = 5.dp, top = 30.dp, bottom = 30.dp)
            ) {
                // A transparent container with a grey border makes the card look like an outline
                // only. The 20dp horizontal padding insets it from the screen edges like the other
                // cards.
                Card(
                    modifier = Modifier.fillMaxWidth().padding(horizontal = 20.dp),
                    shape = RoundedCornerShape(40.dp),
                    colors = CardDefaults.cardColors(containerColor = Color.Transparent),
                    border = BorderStroke(1.dp, Color(0xFFC8CBD1))
                ) {
                    Column(
                        modifier = Modifier.fillMaxWidth().padding(30.dp)
                    ) {
                        Text(
                            text = "Can I Show You Another Way?",
                            fontSize = 25.sp,
                            fontWeight = FontWeight.Bold,
                            fontFamily = manrope
                        )
                        Text(
                            text = "I can walk you through other methods (graphical, table, or number line) if you’d like.",
                            fontSize = 16.sp,
                            fontWeight = FontWeight.Normal,
                            color = Color(0xFF8A909F),
                            fontFamily = manrope
                        )
                    }
                }
            }
        }

        // Final answer cell
        item {
            // The answer string is passed through unchanged; formatting is left to
            // finalAnswerCell.
            finalAnswerCell(finalAnswer = finalAnswer)
        }

        // Header for steps
        item {
            // The start padding of 25dp lines the header up roughly with the 20dp-inset cards
            // below it.
            Box(contentAlignment = Alignment.TopStart,
                modifier = Modifier.fillMaxWidth().padding(start = 25.dp, top = 30.dp)) {
                Text(
                    text = "Step-By-Step Solution",
                    fontSize = 25.sp,
                    fontWeight = FontWeight.Bold,
                    fontFamily = manrope
                )
            }
        }

        // Dynamic list items based on the passed 'list'
        items(list) { step ->
            stepCell(step) {
                // indexOf returns the first element equal to step. If two entries compare equal,
                // tapping the later one opens the popup at the earlier position.
                selectedStepIndex.value = list.indexOf(step)
                // The popup appears only when this flag is true and the index is non-null, so both
                // are set here in the same click.
                showDialog.value = true
            }
        }

        // Footer: opens the dialog at the first step
        item {
            // The fixed 100dp height keeps the footer's space when the button is hidden, so the
            // list does not jump while the dialog is open.
            Box(
                modifier = Modifier.fillMaxWidth().height(100.dp),
                contentAlignment = Alignment.Center
            ) {
                // The Start button is removed while the dialog shows and comes back once onDismiss
                // or the last-step branch clears the flag.
                if (!showDialog.value) {
                    // Start always resets the index to 0. On an empty list the flag stays false,
                    // so the index becomes 0 but no dialog opens.
                    Button(onClick = {
                        selectedStepIndex.value = 0
                        showDialog.value = list.isNotEmpty()
                    }) {
                        Text(
                            text = "Start",
                            fontFamily = manrope
                        )
                    }
                }
            }
        }
    }

    // Show the PopUp for the selected step if the dialog is shown
    if (showDialog.value && selectedStepIndex.value != null) {
        // getOrNull means an index outside the list shows no popup; Start on an empty list does
        // not open the dialog.
        selectedStepIndex.value?.let { index ->
            list.getOrNull(index)?.let { step ->
                PopUp(
                    onDismiss = { showDialog.value = false },
                    step = step,
                    onNextClick = {
                        if (index == list.size - 1) {
                            // After the last step the dialog closes but the index stays on that
                            // step. A later Start resets it to 0, and a step tap sets it to that
                            // step.
                            showDialog.value = false
                        }else{
                            // The index captured when this lambda was built is used. For 3 steps,
                            // index 0 becomes 1 and index 1 becomes 2, while index 2 takes the
                            // close branch above. coerceAtMost caps the result at size - 1.
                            selectedStepIndex.value = (index + 1).coerceAtMost(list.size - 1)
                        }
                    }
                )
            }
        }
    }
}

/**
 * Shows the answer inside a white bordered card, under a small grey "Solution" label, using the
 * same 20dp horizontal inset as the step cards.
 */
@Composable
fun finalAnswerCell(finalAnswer: String ){
    Box(
        modifier = Modifier.fillMaxWidth(),
        contentAlignment = Alignment.Center
    ) {
        Card(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 20.dp),
            shape = RoundedCornerShape(40.dp),
            colors = CardDefaults.cardColors(containerColor = Color.White),
            border = BorderStroke(1.dp, Color(0xFFB1BCD9))
        ) {
            // The 50dp vertical padding sets most of the card's height, since its content is only
            // two lines of text.
            Column(
                modifier = Modifier.fillMaxHeight().padding(horizontal = 30.dp, vertical = 50.dp),
                horizontalAlignment = Alignment.Start,
                verticalArrangement = Arrangement.Center
            ) {
                Text(
                    text = "Solution",
                    color = Color(0xFF8A90A1),
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Medium,
                    fontFamily = manrope
                )
                // The answer appears as given; an empty string leaves only the label visible.
                Text(
                    text = finalAnswer,
                    fontSize = 25.sp,
                    fontWeight = FontWeight.Bold,
                    fontFamily = manrope
                )
            }
        }
    }
}

/**
 * Previews the screen with the sample fakeAnswer data, so the step list and popup can be checked
 * without real input.
 */
@RequiresApi(Build.VERSION_CODES.O)
@Preview(showBackground = true)
@Composable
private fun Preview_Solution() {
   SolutionScreen(
       finalAnswer =  fakeAnswer.final_answer,
       list =fakeAnswer.steps )
}

//#region POP-UP ----------------------------------------------------------------------
@Composable
fun PopUp(
    onDismiss: () -> Unit,
    step: Steps,
    onNextClick: () -> Unit // Callback for the Next button click
) {
    // A tap outside the card or the back button calls onDismiss. In SolutionScreen this clears the
    // flag and leaves the selected index in place.
    Dialog(onDismissRequest = onDismiss) {
        Card(
            modifier = Modifier.wrapContentSize().padding(0.dp),
            shape = RoundedCornerShape(8.dp),
            colors = CardDefaults.cardColors(containerColor = Color.White),
            border = BorderStroke(1.dp, Color(0xFFB1BCD9))
        ) {
            Column(
                modifier = Modifier.fillMaxWidth().padding(10.dp),
                verticalArrangement = Arrangement.spacedBy(10.dp)
            ) {
                // The step text takes the remaining width through weight(1f), which pushes the
                // 16dp close icon and the 20dp next icon to the row's end. Each icon is clickable
                // by itself.
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Text(
                        text = step.short,
                        modifier = Modifier.weight(1f),
                        color = Color.Black,
                        fontSize = 16.sp,
                        fontWeight = FontWeight.Normal,
                        fontFamily = manrope
                    )
                    // Close button
                    Icon(
                        imageVector = Icons.Default.Close,
                        contentDescription = "Close Dialog",
                        modifier = Modifier.size(16.dp).clickable { onDismiss() },
                        tint = Color(0xFF4C31F4)
                    )
                    // Next button
                    Icon(
                        imageVector = Icons.Default.Refresh,
                        contentDescription = "Next Step",
                        modifier = Modifier.size(20.dp).clickable { onNextClick() },
                        tint = Color(0xFF4C31F4)
                    )
                }
            }
        }
    }
}

//#endregion




//#region STEP-CELL --------------------------------------------
@Composable
fun stepCell(
    step: Steps,
    onClick: () -> Unit
) {
    // Renders one step as a bordered row showing its short text and a chevron. Every tap is passed
    // to the caller's onClick.
    Box(contentAlignment = Alignment.TopStart) {
        // clickable comes after padding in the chain, so the touch area covers only the visible
        // card and not the 20dp margins.
        Card(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 20.dp)
                .clickable { onClick() },
            shape = RoundedCornerShape(8.dp),
            colors = CardDefaults.cardColors(containerColor = Color.Transparent),
            border = BorderStroke(1.dp, Color(0xFFB1BCD9))
        ) {
            Row(
                modifier = Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 15.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    text = step.short,
                    modifier = Modifier.weight(1f),
                    color = Color.Black,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Normal,
                    fontFamily = manrope
                )
                // The chevron is decoration only. Taps on it reach the card's clickable, because
                // the icon has no click handler of its own.
                Icon(
                    imageVector = Icons.Default.KeyboardArrowDown,
                    contentDescription = "Chevron Down",
                    modifier = Modifier.size(24.dp),
                    tint = Color(0xFF4C31F4)
                )
            }
        }
    }
}

//#endregion
