/*
 * Draws each indexed resource as a Link, and its click lambda is remembered per handler and
 * resource, so it is rebuilt only when either changes.
 */
package com.galmezo.app.screens.Snapshot

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.galmezo.app.Model.Snapshot.Resources

fun snapshotViewItemContent(
    list: List<Any?>,
    onClickResource: (Resources) -> Unit
): @Composable LazyItemScope.(Int) -> Unit = { index ->
    val item = list[index] as Resources
    Link(item, remember(onClickResource, item) { { onClickResource(item) } })
}
