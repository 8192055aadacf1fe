// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads), an ad service that is not
// rebuilt here: only the members the app calls. The banner is a plain empty view.
package com.google.android.gms.ads

import android.content.Context
import android.view.View
import com.google.android.gms.ads.initialization.InitializationStatus
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener
import com.google.android.gms.ads.rewarded.RewardItem

object MobileAds {
    @JvmStatic
    fun initialize(context: Context, listener: OnInitializationCompleteListener) {
        listener.onInitializationComplete(InitializationStatus())
    }
}

class AdRequest private constructor() {
    class Builder {
        fun build() = AdRequest()
    }
}

class AdSize private constructor() {
    companion object {
        @JvmField
        val BANNER = AdSize()
    }
}

class AdView(context: Context) : View(context) {
    var adUnitId: String = ""

    fun setAdSize(size: AdSize) {}

    /**
     * Requests and draws nothing, unlike the real AdView, which fetches an ad and shows it.
     */
    fun loadAd(request: AdRequest) {}

    fun destroy() {}
}

class LoadAdError(val message: String)

fun interface OnUserEarnedRewardListener {
    fun onUserEarnedReward(reward: RewardItem)
}
