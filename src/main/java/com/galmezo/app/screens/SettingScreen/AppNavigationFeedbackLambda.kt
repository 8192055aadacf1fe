/*
 * Adapts FeedbackScreen to a navigation destination's content-lambda signature, passing only the
 * stored NavHostController; the animation scope and back stack entry are ignored.
 */
package com.galmezo.app.screens.SettingScreen

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

class AppNavigationFeedbackLambda (
    private val navController: NavHostController
) {
    @Composable
    operator fun invoke(animatedContentScope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        FeedbackScreen(navController)
    }
}
