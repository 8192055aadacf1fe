/*
 * Wraps a snapshot and its six callbacks in a composable lambda that, when invoked, draws
 * SnapshotView with exactly the captured values, so the caller can hand the drawing to another
 * composable.
 */
package com.galmezo.app.screens.Snapshot

import androidx.compose.runtime.Composable
import com.galmezo.app.Model.Snapshot.Resources
import com.galmezo.app.Model.Snapshot.Snapshot

// Recomposition entry that draws the snapshot again with the same arguments.
fun snapshotViewContent(
    snapshot: Snapshot, onClickSolvingSteps: () -> Unit, onClickFollowUp: (String) -> Unit,
    onClickThumbsUp: () -> Unit,
    onClickThumbsDown: () -> Unit,
    onClickCopy: () -> Unit,
    onClickResource: (Resources) -> Unit,
): @Composable () -> Unit {
    return { SnapshotView(snapshot, onClickSolvingSteps, onClickFollowUp, onClickThumbsUp,
        onClickThumbsDown,
        onClickCopy,
        onClickResource) }
}
