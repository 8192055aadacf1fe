/*
 * The launcher activity starts Mobile Ads initialization in a coroutine on the IO dispatcher. It
 * then enables edge-to-edge drawing and shows the Compose app() content.
 */
package com.galmezo.app

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.enableEdgeToEdge
import androidx.activity.compose.setContent
import com.galmezo.app.screens.AppEntryPoint.app
import com.google.android.gms.ads.MobileAds
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

@AndroidEntryPoint(ComponentActivity::class)
class MainActivity : Hilt_MainActivity() {


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initializeSdk()
        enableEdgeToEdge()
        setContent {
            app()
        }
    }

    private fun initializeSdk() {
        // Initialize the Google Mobile Ads SDK on a background thread.
        CoroutineScope(Dispatchers.IO).launch {
            // The empty callback ignores the initialization result, and onCreate shows content
            // without waiting for it.
            MobileAds.initialize(this@MainActivity) {}
        }
    }
}
