/*
 * Turns a per-item key function into a per-index one; out-of-range indices throw.
 */
package com.galmezo.app.screens.SolutionScreen

class SolutionScreenItemKey(private val key: (Any?) -> Any?, private val items: List<Any?>) : (Int) -> Any? {
    override fun invoke(it: Int): Any? {
        return key(items.get(it))
    }

}
