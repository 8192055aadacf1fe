/*
 * Launches the app, waits for the first screen to settle, prints every text on it and writes a PNG
 * of the whole screen. Native graphics mode is what gives the capture real pixels under
 * Robolectric.
 */
package com.galmezo.app

import android.graphics.Bitmap
import androidx.compose.ui.semantics.ProgressBarRangeInfo
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.captureToImage
import androidx.compose.ui.test.hasProgressBarRangeInfo
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.graphics.asAndroidBitmap
import androidx.test.ext.junit.runners.AndroidJUnit4
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.GraphicsMode

/**
 * The start, not a test: `mvn -B -q test -Dtest=StartApp` starts the backend stand-in, then MyApp
 * and MainActivity under Robolectric, prints the text on the first screen and saves it as
 * target/start-screen.png.
 */
@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp : AppTestBase() {
    @Test
    fun start() {
        println("Backend stand-in listening on ${server.url}")
        launch()
        // The screen counts as settled once no indeterminate progress bar is left; waitUntil fails
        // after 10 000 ms.
        rule.waitUntil(10_000) {
            rule.onAllNodes(hasProgressBarRangeInfo(ProgressBarRangeInfo.Indeterminate)).fetchSemanticsNodes().isEmpty()
        }
        // The unmerged tree keeps texts that merged nodes would combine, so each text prints on
        // its own line.
        rule.onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsProperties.Text), useUnmergedTree = true)
            .fetchSemanticsNodes().flatMap { it.config[SemanticsProperties.Text] }.forEach { println(it.text) }
        // The path is relative to the working directory, and the root is captured and compressed
        // as a lossless PNG.
        File("target/start-screen.png").outputStream().use {
            rule.onRoot().captureToImage().asAndroidBitmap().compress(Bitmap.CompressFormat.PNG, 100, it)
        }
    }
}
