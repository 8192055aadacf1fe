/*
 * Builds the renderer for each index of the snapshot list: the item is drawn with SnapshotView,
 * and its callbacks open the solution sheet or web view through shared MutableState flags the
 * caller reads, pass follow-ups and reactions to the view model, or copy the answer to the
 * clipboard.
 */
package com.galmezo.app.screens.Snapshot

import android.util.Log
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.text.AnnotatedString
import com.galmezo.app.Model.Snapshot.Resources
import com.galmezo.app.Model.Snapshot.Snapshot

/**
 * Every element of list must be a Snapshot, because the unchecked cast throws ClassCastException
 * otherwise.
 */
fun snapshotScreenItemContent(
    list: List<Any?>,
    selectedSnapshot: MutableState<Snapshot?>,
    showSolutionSheet: MutableState<Boolean>,
    viewModel: SnapshotViewModel,
    webViewUrl: MutableState<String>,
    showWebView: MutableState<Boolean>
): @Composable LazyItemScope.(Int) -> Unit = { index ->
    val item = list[index] as Snapshot
    val clipboard = LocalClipboardManager.current
    SnapshotView(
        item,
        {
            Log.d("SNAPSHOT", "onclick show solving steps")
            // The selected snapshot is set before the flag is raised, so the sheet opens with this
            // item already chosen.
            selectedSnapshot.value = item
            showSolutionSheet.value = true
        },
        { followUp: String ->
            Log.d("SNAPSHOT", "onclick follow up:  $followUp")
            viewModel.handleFollowUp(followUp)
        },
        {
            Log.d("SNAPSHOT", "onclick thumbs up: ")
            viewModel.handleReaction(AnswerReaction.LIKE, item)
        },
        {
            Log.d("SNAPSHOT", "onclick thumbs down: ")
            viewModel.handleReaction(AnswerReaction.DISLIKE, item)
        },
        {
            Log.d("SNAPSHOT", "onclick Copy: ")
            // Copies only final_answer, not the rest of the snapshot.
            clipboard.setText(AnnotatedString(item.answer.final_answer))
        },
        remember {
            { resource: Resources ->
                Log.d("SNAPSHOT", "onclick Resource: $resource")
                webViewUrl.value = resource.url
                showWebView.value = true
            }
        }
    )
}
