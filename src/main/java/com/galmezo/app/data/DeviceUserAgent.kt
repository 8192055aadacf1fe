/*
 * Builds a one-line description of the device maker, model, Android release and SDK level from the
 * Build constants.
 */
package com.galmezo.app.data

import android.os.Build

fun getDeviceUserAgent(): String {
    val os = "Android/${Build.VERSION.RELEASE}"
    val model = Build.MODEL
    val manufacturer = Build.MANUFACTURER
    // This produces "<manufacturer> <model>; Android/14; SDK 34" on an Android 14 device.
    return "$manufacturer $model; $os; SDK ${Build.VERSION.SDK_INT}"
}
