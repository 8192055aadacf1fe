/*
 * Hilt application class that builds a DefaultAppContainer from itself in onCreate, so container
 * can only be read after that runs.
 */
package com.galmezo.app

import android.app.Application
import com.galmezo.app.data.AppContainer
import com.galmezo.app.data.DefaultAppContainer
import dagger.hilt.android.HiltAndroidApp

@HiltAndroidApp(Application::class)
class MyApp: Hilt_MyApp() {
    lateinit var container: AppContainer
     override fun onCreate() {
        super.onCreate()
        container = DefaultAppContainer(this)
    }
}
