// Stand-in for the Mobile Ads SDK's initialization callback (see MobileAds.kt).
package com.google.android.gms.ads.initialization

fun interface OnInitializationCompleteListener {
    fun onInitializationComplete(status: InitializationStatus)
}

/**
 * Carries no adapter statuses, unlike the SDK's.
 */
class InitializationStatus
