/*
 * Route strings for each NavHost destination in MainNavigation, one object per screen.
 */
package com.galmezo.app.screens.MainCameraContainer

sealed class Screen(val route: String) {
    object Camera : Screen("camera")
    object Settings : Screen("settings")
    object Paywall : Screen("paywall")

    object Asktutor : Screen("asktutor")
}
