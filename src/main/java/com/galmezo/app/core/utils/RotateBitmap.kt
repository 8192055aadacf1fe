package com.galmezo.app.core.utils

import android.graphics.Bitmap
import android.graphics.Matrix

fun Bitmap.rotateBitmap(rotationDegrees: Int): Bitmap {
    val matrix = Matrix()

    // Half a turn more than asked, then a (-1, -1) scale, which is a 180° turn, gives a net turn
    // of rotationDegrees clockwise. For example, 0 keeps the bitmap upright.
    matrix.postRotate(rotationDegrees + 180f)
    matrix.postScale(-1.0f, -1.0f)

    return Bitmap.createBitmap(this, 0, 0, width, height, matrix, true)
}
