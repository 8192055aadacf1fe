/*
 * Draws a logout dialog's confirm button: a tap logs out through the view model, clears the shared
 * dialog flag, then calls the caller's logout callback.
 */
package com.galmezo.app.screens.SettingScreen

import android.util.Log
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.res.stringResource
import com.galmezo.app.R

class LogOutButton (
    private val viewModel: SettingScreenViewModel,
    private val onUserLogOut:  () -> Unit,
    private val showLogOutDialog: MutableState<Boolean>
) {
    @Composable
    operator fun invoke() {
        // logOut runs before the dialog closes, which is the reverse of the delete button's
        // close-first order.
        TextButton(
            onClick = {
                viewModel.logOut()
                showLogOutDialog.value = false // Close the dialog
                onUserLogOut()
                Log.d("Settings", "User confirmed logout!")
            }
        ) {
            Text(text = stringResource(R.string.logout))
        }
    }
}
