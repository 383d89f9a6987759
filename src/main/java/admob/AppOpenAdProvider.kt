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
import ad.flow.AdState
import ad.manager.AdSdk
import analytics.AnalyticsTracker
import analytics.EventType
import strings.Strings
import java.util.Date

class AppOpenAdProvider : AdState() {
    private var appOpenAd: AppOpenAd? = null
    private var loadTimeMillis: Long = 0

    override fun loadAd(adId: String?, callback: AdCallback) {
        if (TextUtils.isEmpty(adId)) {
            callback.onAdFailedToLoad()
            AnalyticsTracker.trackEventWithDefaults(EventType.AD_LOAD_FAILED, errorCode = 999999, message = Strings.decode("", ""))
            return
        }

        setLoadStartTime(System.currentTimeMillis())
        setAdId(adId)
        setCallback(callback)
        val request = AdRequest.Builder().build()
        val appContext = AdSdk.getApplication()
        AppOpenAd.load(appContext, adId!!, request, object : AppOpenAd.AppOpenAdLoadCallback() {
            override fun onAdLoaded(ad: AppOpenAd) {
                appOpenAd = ad
                appOpenAd?.setOnPaidEventListener { revenue ->
                    AnalyticsTracker.trackRevenue(revenue.valueMicros / 1_000_000.0 * 1000, 4, Strings.decode("", ""), Strings.decode("", ""))
                    AdMobProvider.trackAdRevenue(revenue)
                    val info = appOpenAd?.responseInfo?.loadedAdapterResponseInfo
                    val adjustRevenue = AdjustAdRevenue(Strings.decode("", ""))
                    adjustRevenue.setRevenue(revenue.valueMicros / 1_000_000.0, revenue.currencyCode)
                    adjustRevenue.setAdRevenueNetwork(info?.adSourceName ?: Strings.decode("", ""))
                    Adjust.trackAdRevenue(adjustRevenue)
                }
                loadTimeMillis = Date().time
                if (callback != null) {
                    callback.onAdLoaded(this@AppOpenAdProvider, AdInstance.roundSeconds(System.currentTimeMillis() - loadStartTime))
                }
            }

            override fun onAdFailedToLoad(error: LoadAdError) {
                if (callback != null) {
                    callback.onAdFailedToLoad(
                        error.code,
                        error.message,
                        AdInstance.roundSeconds(System.currentTimeMillis() - loadStartTime)
                    )
                }
            }
        })
        callback.onAdRequested()
    }

    // A loaded app open ad expires four hours after loading
    override fun isAdAvailable(): Boolean {
        return appOpenAd != null && Date().time - this.loadTimeMillis < 14400000
    }

    override fun showAd(adId: String) {
        val activity = AdSdk.getCurrentActivity().get() as Activity? ?: return
        if (!isAdAvailable()) {
            return
        }
        appOpenAd?.setFullScreenContentCallback(object : FullScreenContentCallback() {
            override fun onAdDismissedFullScreenContent() {
                appOpenAd = null
                callback?.onAdDismissed(true, adId)
            }

            override fun onAdFailedToShowFullScreenContent(error: AdError) {
                appOpenAd = null
                callback?.onAdFailedToShow(error.code, error.message, adId)
            }

            override fun onAdShowedFullScreenContent() {}

            override fun onAdImpression() {
                callback?.onAdImpression(adId)
            }

            override fun onAdClicked() {
                callback?.onAdClicked(adId)
            }
        })
        appOpenAd?.show(activity)
    }

    override fun clear() {}
}
