package com.galmezo.app.core.utils

import android.graphics.Bitmap
import android.graphics.Matrix

fun Bitmap.rotateBitmap(rotationDegrees: Int): Bitmap {
    val matrix = Matrix()

    // The negated angle plus a (-1, -1) scale, which is a 180° turn, gives a net turn of 180 −
    // rotationDegrees. For example, 90 gives +90.
    matrix.postRotate(-rotationDegrees.toFloat())
    matrix.postScale(-1.0f, -1.0f)

    return Bitmap.createBitmap(this, 0, 0, width, height, matrix, true)
}
