/*
 * Shows the camera full screen with a white history panel pinned to the bottom that the user can
 * drag. The panel's height is local state that the user drags between a collapsed 150dp and 80% of
 * the screen height, and it snaps to the nearer of the two on release. The history list appears
 * only when the panel is fully expanded. Picking an entry stores it and passes it to the camera
 * screen, and finishing editing clears it again. Taking a picture removes the panel until editing
 * finishes.
 */
package com.galmezo.app.screens.MainCameraContainer

import android.util.Log
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectVerticalDragGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.unit.dp
import androidx.compose.ui.zIndex
import androidx.navigation.NavController
import com.galmezo.app.Model.history.History
import com.galmezo.app.screens.Camera.CameraScreen
import com.galmezo.app.screens.History.HistoryScreen
import com.galmezo.app.screens.History.components.HistorySwipeComponentWithTitle
import kotlin.math.abs

/**
 * Paywall errors from the camera are forwarded through the first callback; the second fires after
 * navigating to the question screen.
 */
@Composable
fun CameraContainerContent(
    navController: NavController,
    didGetPayWallError: () -> Unit,
    didTapAQuestionOutContainer: () -> Unit
) {
    val configuration = LocalConfiguration.current
    val screenHeight = configuration.screenHeightDp.dp
    val minHeight = 150.dp
    // Starts collapsed, so the first snap compares from a valid height.
    var rectangleHeight by remember { mutableStateOf(minHeight) }
    // Derived from the configuration's screen height, so an 800dp screen gives a 640dp expanded
    // panel.
    val maxHeight = screenHeight * 0.8f
    // False from a taken picture until editing finishes; while false the panel leaves composition,
    // but its height state lives here, so the panel returns at its last height.
    var bottomBarIsVisble by remember { mutableStateOf(true) }

    // Null means no entry is chosen; the camera screen receives whatever is stored here.
    var selectedHistory by remember { mutableStateOf<History?>(null) }

    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.TopStart
    ) {
        // Camera screen as the main screen
        CameraScreen(
            didTakePicture = { bottomBarIsVisble = false },
            didFinishEditing = {
                bottomBarIsVisble = true
                selectedHistory = null
            },
            history = selectedHistory,
            didGetPayWallError = { didGetPayWallError() },
            navController = navController
        )

        if (bottomBarIsVisble) {
            // History rectangle overlay
            Box(
                modifier = Modifier
                    .align(Alignment.BottomCenter)
                    .fillMaxWidth()
                    .height(rectangleHeight)
                    .clip(RoundedCornerShape(30.dp))
                    .background(Color.White)
                    .pointerInput(Unit) {
                        // Upward drags report a negative amount, so subtracting it grows the
                        // panel. At density 2, a -30px drag from 150dp becomes -15dp and gives
                        // 165dp, while coerceIn keeps every step within the two bounds.
                        detectVerticalDragGestures(
                            // Snap to whichever of the two heights is closer
                            onDragEnd = {
                                rectangleHeight = if (abs(rectangleHeight.value - minHeight.value) < abs(rectangleHeight.value - maxHeight.value)) {
                                    minHeight
                                } else {
                                    maxHeight
                                }
                            },
                            onVerticalDrag = { change, dragAmount ->
                                rectangleHeight =
                                    (rectangleHeight.value - dragAmount.toDp().value).dp
                                        .coerceIn(minHeight, maxHeight)
                            }
                        )
                    }
                    .zIndex(1f),
                contentAlignment = Alignment.TopStart
            ) {
                Column(
                    verticalArrangement = Arrangement.spacedBy(12.dp),
                    horizontalAlignment = Alignment.Start
                ) {
                    // Expanded is an exact equality, so it is true only after a snap or a clamp
                    // lands on maxHeight, not partway through a drag.
                    HistorySwipeComponentWithTitle(

                        expanded = rectangleHeight == maxHeight, didSelectSettings = {Log.d("Swipe Up","Going to Settings");navController.navigate(Screen.Settings.route)}, onTypeAQuestionOutTapped = {navController.navigate(Screen.Asktutor.route);didTapAQuestionOutContainer()},
                    )

                    // While the panel is between heights the list is dropped, so it appears only
                    // once the panel sits fully open.
                    if (rectangleHeight == maxHeight) {
                        HistoryScreen(
                            didSelectHistory = { selectedHistory = it }
                        )
                    }
                }
            }
        }

    }
}
