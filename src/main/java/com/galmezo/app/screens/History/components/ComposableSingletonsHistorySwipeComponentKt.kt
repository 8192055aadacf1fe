package com.galmezo.app.screens.History.components

import androidx.compose.runtime.Composable

object ComposableSingletonsHistorySwipeComponentKt {
    /**
     * Refers to the same lambda object; nothing is copied.
     */
    internal val lambda1: @Composable () -> Unit = ComposableSingletonsHistorySwipeComponentKt1

}
