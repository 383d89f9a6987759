// Stand-in for Google Mobile Ads' app open ad, written for this project; not the vendor's code.
// load posts onAdLoaded (an empty ad unit id: onAdFailedToLoad); show posts shown, impression, a paid event, dismissed.
// An ad shows once; a second show fails. Stand-in-only test hook: AppOpenAd.failNextLoad(code, message).
package com.google.android.gms.ads.appopen

import android.app.Activity
import android.content.Context
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdValue
import com.google.android.gms.ads.AdapterResponseInfo
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.OnPaidEventListener
import com.google.android.gms.ads.ResponseInfo
import com.google.android.gms.ads.postMain

class AppOpenAd private constructor() {
    /**
     * The ad source name is fixed here, while in the library it names the network that served the
     * ad.
     */
    val responseInfo = ResponseInfo(AdapterResponseInfo("AdMob Network"))
    private var paidListener: OnPaidEventListener? = null
    private var contentCallback: FullScreenContentCallback? = null
    private var shown = false

    fun setOnPaidEventListener(listener: OnPaidEventListener?) {
        paidListener = listener
    }

    fun setFullScreenContentCallback(callback: FullScreenContentCallback?) {
        contentCallback = callback
    }

    fun show(activity: Activity) {
        if (shown) {
            postMain { contentCallback?.onAdFailedToShowFullScreenContent(AdError(1, "The ad has already been shown.")) }
            return
        }
        shown = true
        postMain { contentCallback?.onAdShowedFullScreenContent() }
        postMain { contentCallback?.onAdImpression() }
        // Every show reports the same fixed value of 1500 micros in USD here, while the library
        // reports what the ad earned.
        postMain { paidListener?.onPaidEvent(AdValue(1, "USD", 1500)) }
        postMain { contentCallback?.onAdDismissedFullScreenContent() }
    }

    abstract class AppOpenAdLoadCallback {
        open fun onAdLoaded(ad: AppOpenAd) {}
        open fun onAdFailedToLoad(error: LoadAdError) {}
    }

    companion object {
        private var nextLoadError: LoadAdError? = null

        fun failNextLoad(code: Int, message: String) {
            nextLoadError = LoadAdError(code, message)
        }

        fun load(context: Context, adUnitId: String, request: AdRequest, callback: AppOpenAdLoadCallback) {
            val error = nextLoadError?.also { nextLoadError = null }
                ?: if (adUnitId.isEmpty()) LoadAdError(1, "Invalid request: empty ad unit id.") else null
            postMain { if (error == null) callback.onAdLoaded(AppOpenAd()) else callback.onAdFailedToLoad(error) }
        }
    }
}
