package com.galmezo.app.screens.Snapshot

import androidx.compose.runtime.Composable
import com.galmezo.app.Model.Snapshot.Answer
import com.galmezo.app.Model.Snapshot.Snapshot

// Recomposition entry that draws the answer again with the same arguments.
fun answerViewContent(
    snapshot: Snapshot, answer: Answer, onClickSolvingSteps: () -> Unit, onClickThumbsUp: () -> Unit,
    onClickThumbsDown: () -> Unit,
    onClickCopy: () -> Unit,
): @Composable () -> Unit {
    // Captures all six arguments as given, so every recomposition redraws explanationCard with exactly
    // these values.
    return { explanationCard(snapshot, answer, onClickSolvingSteps, onClickThumbsUp,
        onClickThumbsDown,
        onClickCopy) }
}
