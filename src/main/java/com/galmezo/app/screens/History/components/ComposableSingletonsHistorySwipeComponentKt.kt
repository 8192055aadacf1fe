package com.galmezo.app.screens.History.components

import androidx.compose.runtime.Composable

object ComposableSingletonsHistorySwipeComponentKt {
    /**
     * Shows the titled swipe component expanded; both callbacks do nothing.
     */
    internal val expandedSwipeComponentWithTitle: @Composable () -> Unit =
        @Composable {
            HistorySwipeComponentWithTitle(
                expanded = true,
                didSelectSettings = { },
                onTypeAQuestionOutTapped = { }
            )
        }

}
