package com.galmezo.app.screens.LoginScreen

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable

/**
 * Container object for the composable lambdas used by LoginScreen.
 */
object ComposableSingletonsLoginScreenKt {
    /**
     * These are the same instances as the top-level values.
     */
    internal val lambda1: @Composable () -> Unit = ComposableSingletonsLoginScreenKt1
    internal val lambda2: @Composable () -> Unit = ComposableSingletonsLoginScreenKt2
    internal val lambda3: @Composable () -> Unit = ComposableSingletonsLoginScreenKt3
    /**
     * lambda4 and lambda5 need a RowScope receiver and cannot fill a plain () -> Unit slot.
     */
    internal val lambda4: @Composable RowScope.() -> Unit = ComposableSingletonsLoginScreenKt4
    internal val lambda5: @Composable RowScope.() -> Unit = ComposableSingletonsLoginScreenKt5
}
