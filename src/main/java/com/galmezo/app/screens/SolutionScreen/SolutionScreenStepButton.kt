/*
 * Draws a centered, full-width button that opens the steps dialog by writing two MutableState
 * values owned by the caller, the same ones the step rows write, so whatever observes them reacts
 * to either.
 */
package com.galmezo.app.screens.SolutionScreen

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

class SolutionScreenStepButton(private val selectedStepIndex: MutableState<Int>, private val showDialog: MutableState<Boolean>) {
    @Composable
    fun Content(scope: LazyItemScope) {
        // This padding adds to the button's own 16 dp, so the button sits 32 dp inside the row's
        // edges.
        Box(Modifier.fillMaxWidth().padding(16.dp), Alignment.Center) {
            // Resets the index to 0 so the dialog starts at the first step rather than whichever
            // step was tapped last.
            Button(
                onClick = { selectedStepIndex.value = 0
                    showDialog.value = true },
                modifier = Modifier.padding(16.dp),
                shape = RoundedCornerShape(10.dp),
                colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF6150EF))) {
                Text(text = "Show steps")
            }
        }
    }

}
