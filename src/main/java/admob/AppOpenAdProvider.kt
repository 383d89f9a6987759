/*
 * Loads and shows one AdMob app open ad for the shared ad flow. load checks the ad unit id,
 * records the start time and callback, then requests the ad. On success it keeps the ad, attaches
 * a paid-event listener, and stamps the load time that isReady checks. showWithCode needs a
 * current activity and a ready ad. It attaches full-screen callbacks that clear the ad after it is
 * dismissed or fails to show, so a new load is needed before the next show.
 */
package admob

import android.app.Activity
import android.text.TextUtils
import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustAdRevenue
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.appopen.AppOpenAd
import ad.flow.AdCallback
import ad.flow.AdInstance
import ad.manager.AdSdk
import analytics.AnalyticsTracker
import analytics.EventType
import text.Strings
import java.util.Date

class AppOpenAdProvider : AdInstance() {
    private var appOpenAd: AppOpenAd? = null
    private var loadTimeMillis: Long = 0

    override fun load(adId: String?, callback: AdCallback?) {
        // An empty or null id fails at once with no request, so adId!! below is only reached with
        // text.
        if (TextUtils.isEmpty(adId)) {
            callback?.onLoadFailed()
            AnalyticsTracker.trackEventWithDefaults(EventType.SKIP, intValue = 999999, text = Strings.decode("", ""))
            return
        }

        // Start time for the seconds passed to onReady and onLoadFailed.
        elapsedTime = System.currentTimeMillis()
        this.adId = adId
        this.callback = callback
        val request = AdRequest.Builder().build()
        // Throws if AdSdk has no application set yet.
        val appContext = AdSdk.application!!
        AppOpenAd.load(appContext, adId!!, request, object : AppOpenAd.AppOpenAdLoadCallback() {
            override fun onAdLoaded(ad: AppOpenAd) {
                appOpenAd = ad
                // Each paid event goes to three places: the value analytics event, the Firebase
                // revenue path in AdMobProvider, and Adjust.
                appOpenAd?.setOnPaidEventListener { revenue ->
                    AnalyticsTracker.trackValueEvent(revenue.valueMicros / 1_000_000.0 * 1000, 4, Strings.decode("", ""), Strings.decode("", ""))
                    AdMobProvider.trackAdRevenue(revenue)
                    // Reads the current appOpenAd. If a callback has already cleared it, the
                    // network name falls back to the decoded default.
                    val info = appOpenAd?.responseInfo?.loadedAdapterResponseInfo
                    val adjustRevenue = AdjustAdRevenue(Strings.decode("", ""))
                    adjustRevenue.setRevenue(revenue.valueMicros / 1_000_000.0, revenue.currencyCode)
                    adjustRevenue.setAdRevenueNetwork(info?.adSourceName ?: Strings.decode("", ""))
                    Adjust.trackAdRevenue(adjustRevenue)
                }
                loadTimeMillis = Date().time
                if (callback != null) {
                    callback.onReady(this@AppOpenAdProvider, AdInstance.millisToSeconds(System.currentTimeMillis() - elapsedTime))
                }
            }

            override fun onAdFailedToLoad(error: LoadAdError) {
                if (callback != null) {
                    callback.onLoadFailed(
                        error.code,
                        error.message,
                        AdInstance.millisToSeconds(System.currentTimeMillis() - elapsedTime)
                    )
                }
            }
        })
        // Called right after the request is issued, so onLoading normally comes before onReady or
        // onLoadFailed.
        callback?.onLoading()
    }

    // A loaded app open ad expires four hours after loading
    override fun isReady(): Boolean {
        return appOpenAd != null && Date().time - this.loadTimeMillis < 14400000
    }

    /**
     * Returns without any callback if there is no live activity or the ad is missing or expired.
     */
    override fun showWithCode(adCode: String) {
        val activity = AdSdk.currentActivity.get() ?: return
        if (!isReady()) {
            return
        }
        appOpenAd?.setFullScreenContentCallback(object : FullScreenContentCallback() {
            override fun onAdDismissedFullScreenContent() {
                // Clearing the ad makes isReady false, so the same ad is never shown twice.
                appOpenAd = null
                callback?.onClosed(true, adCode)
            }

            override fun onAdFailedToShowFullScreenContent(error: AdError) {
                appOpenAd = null
                callback?.onShowFailed(error.code, error.message, adCode)
            }

            override fun onAdShowedFullScreenContent() {}

            override fun onAdImpression() {
                // onShown is tied to the impression, not to onAdShowedFullScreenContent, which
                // does nothing.
                callback?.onShown(adCode)
            }

            override fun onAdClicked() {
                callback?.onClicked(adCode)
            }
        })
        appOpenAd?.show(activity)
    }

    override fun display() {}
}
