/*
 * Draws one fixed placeholder row. It has no state, animation or arguments, so every call looks
 * the same.
 */
package com.galmezo.app.screens.History

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/**
 * A grey row in the place of a history cell while a page loads.
 */
@Composable
fun LoadingSkeleton() {
    // The width comes from the parent and only the height is fixed. The light grey rounded block
    // takes the space of a real history row.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(64.dp)
            .background(Color(0xFFE4E7EE), RoundedCornerShape(15.dp))
    )
}
