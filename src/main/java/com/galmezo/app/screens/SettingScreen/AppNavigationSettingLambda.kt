/*
 * Adapts SettingScreen to a navigation destination's content-lambda signature, forwarding both
 * stored controllers and the logout callback unchanged while ignoring the animation scope and back
 * stack entry.
 */
package com.galmezo.app.screens.SettingScreen

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavController
import androidx.navigation.NavHostController

class AppNavigationSettingLambda (
    private val mainNavController: NavController,
    private val navController: NavHostController,
    private val onUserLogOut:  () -> Unit
) {
    @Composable
    operator fun invoke(animatedContentScope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        SettingScreen(mainNavController, navController, onUserLogOut)
    }
}
