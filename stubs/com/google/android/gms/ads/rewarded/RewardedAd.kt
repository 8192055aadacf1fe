// Stand-in for the Mobile Ads SDK's rewarded ad (see MobileAds.kt): an ad always loads, and
// showing it pays one reward of one question to the listener.
package com.google.android.gms.ads.rewarded

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.OnUserEarnedRewardListener

class RewardedAd private constructor() {
    fun show(activity: Activity, listener: OnUserEarnedRewardListener) {
        // Pays the reward at once without showing anything, unlike the SDK, which first shows a
        // full-screen ad. Loading never fails either.
        Handler(Looper.getMainLooper()).post { listener.onUserEarnedReward(RewardItem(1, "question")) }
    }

    companion object {
        @JvmStatic
        fun load(context: Context, adUnitId: String, request: AdRequest, callback: RewardedAdLoadCallback) {
            Handler(Looper.getMainLooper()).post { callback.onAdLoaded(RewardedAd()) }
        }
    }
}

abstract class RewardedAdLoadCallback {
    open fun onAdLoaded(ad: RewardedAd) {}
    open fun onAdFailedToLoad(adError: LoadAdError) {}
}

class RewardItem(val amount: Int, val type: String)
