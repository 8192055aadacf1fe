/*
 * Turns a per-item content-type function into a per-index one by looking up items.
 */
package com.galmezo.app.screens.SolutionScreen

class SolutionScreenItemContentType(private val contentType: (Any?) -> Any?, private val items: List<Any?>) : (Int) -> Any? {
    override fun invoke(it: Int): Any? {
        return contentType(items.get(it))
    }

}
