/*
 * Chooses the app's top screen from two StateFlows of AppViewModel, collected as Compose state, so
 * the screen follows every change the model makes.
 */
package com.galmezo.app.screens.AppEntryPoint

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.lifecycle.viewmodel.compose.viewModel
import com.galmezo.app.screens.LoginScreen.LoginApp
import com.galmezo.app.screens.MainCameraContainer.MainCameraContainer

/**
 * The start: checks the session once, then shows the camera container when it is valid and the
 * login flow otherwise. A login or a payment checks the session again.
 */
@Composable
fun app(model: AppViewModel = viewModel(factory = AppViewModel.Factory)) {
    val isLoggedIn by model.isLoggedIn.collectAsState()
    val loading by model.loading.collectAsState()

    // Keyed on Unit, so the check runs once when app first enters composition and not on every
    // recomposition.
    LaunchedEffect(Unit) {
        model.checkLoginStatus()
    }

    MaterialTheme {
        // loading is tested first, so whenever it is true the spinner replaces both screens,
        // whatever isLoggedIn holds.
        if (loading) {
            Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                CircularProgressIndicator()
            }
        } else if (isLoggedIn) {
            // Both callbacks route back into the model, so the screen changes only after the
            // model's flows change.
            MainCameraContainer(onUserLogOut = { model.logOut() }, didPayForSubscription = { model.checkLoginStatus() })
        } else {
            LoginApp(onLoginSuccess = { model.checkLoginStatus() })
        }
    }
}
