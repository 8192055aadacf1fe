/*
 * Holds the most recently captured photo, or null when no photo is held.
 */
package com.galmezo.app.screens.Camera.photoCapture

import android.graphics.Bitmap

data class CameraState(
    val capturedImage: Bitmap? = null
)
