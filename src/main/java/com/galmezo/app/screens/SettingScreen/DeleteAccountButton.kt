package com.galmezo.app.screens.SettingScreen

import android.util.Log
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.res.stringResource
import com.galmezo.app.R

class DeleteAccountButton (
    private val viewModel: SettingScreenViewModel,
    private val onUserLogOut:  () -> Unit,
    private val showSecondDelete: MutableState<Boolean>

) {
    @Composable
    operator fun invoke() {
        // Order: close the second confirmation, request deletion, then log out. onUserLogOut is
        // called right after deleteAccount returns, without checking any result.
        TextButton(onClick = {
            showSecondDelete.value = false
            viewModel.deleteAccount()
            onUserLogOut()
            Log.d("Settings", "User Account deleted!")
        }) {
            Text(text = stringResource(R.string.delete))
        }
    }
}
