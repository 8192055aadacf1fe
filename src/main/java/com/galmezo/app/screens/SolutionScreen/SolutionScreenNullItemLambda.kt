/*
 * Item function that ignores its argument and always returns null.
 */
package com.galmezo.app.screens.SolutionScreen

object SolutionScreenNullItemLambda : (Any?) -> Nothing? {
    override fun invoke(it: Any?): Nothing? {
        return null
    }

}
