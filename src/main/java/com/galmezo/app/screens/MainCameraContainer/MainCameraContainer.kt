/*
 * Gates an in-app navigation graph behind the camera permission. MainCameraContainer reads the
 * CAMERA permission state and passes its granted flag and a request launcher to MainContent.
 * MainContent shows either the no-permission screen or MainNavigation. MainNavigation holds one
 * NavController shared by all four destinations, starting at the camera route. The logout and
 * payment callbacks pass through unchanged from the caller.
 */
package com.galmezo.app.screens.MainCameraContainer

import android.Manifest
import android.util.Log
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import com.galmezo.app.screens.Camera.no_permission.NoPermissionScreen
import com.galmezo.app.screens.SettingScreen.AppNavigation
import com.galmezo.app.screens.askTutor.AskTutorScreen
import com.galmezo.app.screens.paywallScreen.PayWallScreen
import com.google.accompanist.permissions.isGranted
import com.google.accompanist.permissions.rememberPermissionState

@Composable
fun MainCameraContainer(onUserLogOut: () -> Unit,didPayForSubscription: () -> Unit) {
    // The remembered state survives recomposition; once the user grants access its status changes,
    // and recomposition switches MainContent over to navigation.
    val cameraPermissionState = rememberPermissionState(
        permission = Manifest.permission.CAMERA
    )

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.Black),
        contentAlignment = Alignment.Center
    ) {
        // onUserLogOut is passed by position, so it must stay the third argument.
        MainContent(
            hasPermission = cameraPermissionState.status.isGranted,
            onRequestPermission = { cameraPermissionState.launchPermissionRequest() },
            onUserLogOut,
            didPayForSubscription=didPayForSubscription
        )
    }
}

@Composable
private fun MainContent(
    hasPermission: Boolean,
    onRequestPermission: () -> Unit,
    onUserLogOut: () -> Unit,
    didPayForSubscription: () -> Unit,
) {
    if (hasPermission) {
        MainNavigation(onUserLogOut,didPayForSubscription=didPayForSubscription)
    } else {
        NoPermissionScreen(onRequestPermission = onRequestPermission)
    }
}

@Composable
fun MainNavigation(onUserLogOut: () -> Unit,didPayForSubscription: () -> Unit) {
    val navController = rememberNavController()

    NavHost(navController = navController, startDestination = Screen.Camera.route) {
        composable(Screen.Camera.route) {
            // A paywall error pushes the paywall route onto the shared back stack, while the
            // question-out callback only writes a log line.
            CameraContainerContent(navController,  didGetPayWallError = {  navController.navigate(Screen.Paywall.route) }, didTapAQuestionOutContainer = {Log.d("ASK TUTOR","didTapAQuestionOut")})
        }
        composable(Screen.Settings.route) {
            AppNavigation(navController, onUserLogOut)
        }
        composable(Screen.Paywall.route) {
            // The lambda forwards to the caller's callback each time the paywall reports a
            // payment.
            PayWallScreen(navController, didPayForSubscription = { didPayForSubscription() })
        }
        composable(Screen.Asktutor.route) {
            AskTutorScreen(navController = navController) {}
        }
    }
}
