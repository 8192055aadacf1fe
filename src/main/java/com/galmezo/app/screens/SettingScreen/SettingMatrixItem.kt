/*
 * Renders one row of the settings list from a matrix of options and turns taps into actions. The
 * row index picks a row: a one-option row becomes a full-width SettingCell, and any other row
 * becomes a CombinedCell of its first two options. A tap either navigates the settings
 * NavController, starts an external activity through the Context, or sets one of the two
 * MutableState flags that ask for the delete or logout confirmation. The caller passes in those
 * flags, and this class only ever sets them to true, so clearing them is left to whatever shows
 * the dialogs.
 */
package com.galmezo.app.screens.SettingScreen

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.util.Log
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.core.net.toUri
import androidx.navigation.NavController

/**
 * The two MutableState flags are shared with the caller, so a write here recomposes any composable
 * that reads them.
 */
class SettingMatrixItem (
    private val settingsMatrix: List<List<SettingOption>>,
    private val settingNavController: NavController,
    private val context: Context,
    private val showFirstDelete: MutableState<Boolean>,
    private val showLogOutDialog: MutableState<Boolean>

) {
    /**
     * rowIndex must be a valid index into settingsMatrix, or the lookup throws
     * IndexOutOfBoundsException.
     */
    @Composable
    operator fun invoke(scope: LazyItemScope, rowIndex: Int) {
        val row = settingsMatrix[rowIndex]
        // For example, with the matrix [[FEEDBACK],[PRIVACY,TERMS]], rowIndex 0 takes this branch,
        // while rowIndex 1 takes the else branch and shows PRIVACY and TERMS side by side; options
        // past index 1 in a row are never shown.
        if (row.size == 1) { // Single Row
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp),
                contentAlignment = Alignment.TopStart
            ) {
                // The click handler switches on row[0] rather than on the value passed in. Only
                // FEEDBACK acts, pushing the "feedback" route onto the settings NavController;
                // every other option in a single cell does nothing.
                SettingCell(
                    imageVector = row[0].icon,
                    question = row[0].title,
                    onClickCell = { onClickSetting ->
                        Log.d("Settings", "selected $onClickSetting")
                        when (row[0]) {
                            SettingOption.FEEDBACK -> {
                                settingNavController.navigate("feedback")
                            }
                            else -> {
                            }
                        }
                    })
            }
        } else { // Row with two in it
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp),
                contentAlignment = Alignment.TopStart
            ) {
                // Each lambda receives the tapped option and switches on it, so the action depends
                // on which option sits in the slot, not on whether it is the first or second cell.
                CombinedCell(
                    settingOptionOne = row[0],
                    onClickOptionOne = { onClickOne ->
                        Log.d("Settings", "selected $onClickOne")
                        when (onClickOne) {
                            SettingOption.PRIVACY -> {
                                Log.d("Settings", "Navigating to Privacy Policy")
                                // ACTION_VIEW with a web URI hands the page to an external app
                                // such as a browser, and the settings screen stays underneath.
                                context.startActivity(Intent(Intent.ACTION_VIEW, "https://app.example/privacy-policy".toUri()))
                            }
                            SettingOption.TERMS -> {
                                Log.d("Settings", "Navigating to Terms of Use")
                                context.startActivity(Intent(Intent.ACTION_VIEW, "https://app.example/terms-of-use".toUri()))
                            }
                            SettingOption.CONTACT -> {
                                Log.d("Settings", "Navigating to Contact Support")
                                // SENDTO with a mailto URI targets email apps only; with none
                                // installed there is nothing to open.
                                try {
                                    context.startActivity(Intent(Intent.ACTION_SENDTO, "mailto:support@app.example".toUri()))
                                } catch (e: ActivityNotFoundException) {
                                    Log.e("Settings", "No email app for Contact Support", e)
                                }
                            }
                            SettingOption.FAQ -> {
                                Log.d("Settings", "Navigating to FAQ")
                                context.startActivity(Intent(Intent.ACTION_VIEW, "https://app.example/faq".toUri()))
                            }
                            SettingOption.DELETE -> {
                                // Delete
                                Log.d("Settings", "Navigating to Delete Account")
                                // This only raises the first confirmation. The account is deleted
                                // later by DeleteAccountButton, which closes a separate
                                // second-confirmation flag before deleting.
                                showFirstDelete.value = true
                            }
                            SettingOption.LOGOUT -> {
                                Log.d("Settings", "Navigating to Logout")
                                // This opens the logout confirmation, whose confirm button is
                                // LogOutButton; that button sets the flag back to false.
                                showLogOutDialog.value = true
                            }
                            // In a combined cell FEEDBACK does nothing; it navigates only from a
                            // single-cell row.
                            SettingOption.FEEDBACK -> {
                            }
                        }
                    },
                    settingOptionTwo = row[1],
                    onClickOptionTwo = { onClickTwo ->
                        Log.d("Settings", "selected $onClickTwo")
                        when (onClickTwo) {
                            // The second slot repeats the first slot's handling branch for branch,
                            // so a change to one list has to be copied to the other to keep both
                            // slots alike.
                            SettingOption.PRIVACY -> {
                                Log.d("Settings", "Navigating to Privacy Policy")
                                context.startActivity(Intent(Intent.ACTION_VIEW, "https://app.example/privacy-policy".toUri()))
                            }
                            SettingOption.TERMS -> {
                                Log.d("Settings", "Navigating to Terms of Use")
                                context.startActivity(Intent(Intent.ACTION_VIEW, "https://app.example/terms-of-use".toUri()))
                            }
                            SettingOption.CONTACT -> {
                                Log.d("Settings", "Navigating to Contact Support")
                                // As in the first slot, with no email app installed startActivity
                                // throws ActivityNotFoundException, and the tap only logs an
                                // error.
                                try {
                                    context.startActivity(Intent(Intent.ACTION_SENDTO, "mailto:support@app.example".toUri()))
                                } catch (e: ActivityNotFoundException) {
                                    Log.e("Settings", "No email app for Contact Support", e)
                                }
                            }
                            SettingOption.FAQ -> {
                                Log.d("Settings", "Navigating to FAQ")
                                context.startActivity(Intent(Intent.ACTION_VIEW, "https://app.example/faq".toUri()))
                            }
                            SettingOption.DELETE -> {
                                // Delete
                                Log.d("Settings", "Navigating to Delete Account")
                                showFirstDelete.value = true
                            }
                            SettingOption.LOGOUT -> {
                                Log.d("Settings", "Navigating to Logout")
                                showLogOutDialog.value = true
                            }
                            // As in the first slot, FEEDBACK does nothing here.
                            SettingOption.FEEDBACK -> {
                            }
                        }
                    })
            }
        }
    }
}
