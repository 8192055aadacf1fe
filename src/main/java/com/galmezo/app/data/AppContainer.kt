/*
 * Exposes the APiRepository; DefaultAppContainer builds it lazily, once per container.
 */
package com.galmezo.app.data

interface AppContainer {
    val aPiRepository: APiRepository

}
