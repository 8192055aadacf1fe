/*
 * Renders one lazy-list row by casting the entry at index to Steps and drawing it with stepCell,
 * whose tap writes the caller-owned dialog state.
 */
package com.galmezo.app.screens.SolutionScreen

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import com.galmezo.app.Model.Snapshot.Steps

class SolutionScreenItemContent(private val items: List<Any?>, private val list: List<Steps>, private val selectedStepIndex: MutableState<Int>, private val showDialog: MutableState<Boolean>) {
    @Composable
    fun Content(scope: LazyItemScope, index: Int) {
        // Throws ClassCastException unless the entry at index is a Steps.
        val step: Steps = items[index] as Steps
        // Opens the dialog on the tapped step
        stepCell(step) {
            // indexOf compares by equality, so a duplicate step maps to its first match and a step
            // absent from list gives -1.
            selectedStepIndex.value = list.indexOf(step)
            showDialog.value = true
        }
    }

}
