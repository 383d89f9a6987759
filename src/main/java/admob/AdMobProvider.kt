/*
 * Sets up the Google Mobile Ads SDK and reports ad revenue. It works as an ad provider whose
 * enabled state follows SDK initialization. initializeSdk starts MobileAds once, and
 * onInitializationComplete marks it ready and clears AdStorage. trackAdRevenue logs each paid
 * event to Firebase and carries small amounts forward in EventTracker until they reach a
 * threshold.
 */
package admob

import android.app.Activity
import android.content.Context
import android.os.Bundle
import ad.flow.AdInstance
import ad.flow.AdProvider
import ad.manager.AdStorage
import analytics.AnalyticsTracker
import analytics.EventTracker
import analytics.SdkLogger
import ad.manager.AdSdk
import com.google.android.gms.ads.AdValue
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.initialization.InitializationStatus
import tracking.Analytics
import text.Strings

object AdMobProvider : AdProvider() {

    /**
     * Set only in onInitializationComplete, so it stays false until MobileAds reports completion;
     * isEnabled returns it.
     */
    @JvmField
    var isInitialized = false

    fun initializeSdk(context: Context) {
        // The flag is still false while initialization is running, so a second call before
        // completion starts MobileAds again.
        if (!isInitialized) {
            MobileAds.initialize(context, ::onInitializationComplete)
        }
    }

    fun trackAdRevenue(revenue: AdValue) {
        val firebaseAnalytics = Analytics.getFirebase(AdSdk.application)
        // valueMicros is in millionths of the currency unit, so 2500 micros becomes 0.0025.
        val valueDouble = revenue.valueMicros / 1_000_000.0
        val params = Bundle().apply {
            putDouble(Strings.decode("", ""), valueDouble)
            putString(Strings.decode("", ""), Strings.decode("", ""))
            putString(Strings.decode("", ""), when (revenue.precisionType) {
                0 -> Strings.decode("", "")
                1 -> Strings.decode("", "")
                2 -> Strings.decode("", "")
                3 -> Strings.decode("", "")
                else -> Strings.decode("", "")
            })
        }
        firebaseAnalytics.logEvent(Strings.decode("", ""), params)
        // Revenue is accumulated and reported once it reaches 0.01
        val accumulated = EventTracker.getInstance().getFloat(Strings.decode("", "")) + valueDouble.toFloat()
        if (accumulated >= 0.01f) {
            val eventParams = Bundle().apply {
                putDouble(Strings.decode("", ""), accumulated.toDouble())
                putString(Strings.decode("", ""), Strings.decode("", ""))
            }
            firebaseAnalytics.logEvent(Strings.decode("", ""), eventParams)
            EventTracker.getInstance().setFloat(0f, Strings.decode("", ""))
        } else {
            EventTracker.getInstance().setFloat(accumulated, Strings.decode("", ""))
        }
    }

    fun onInitializationComplete(status: InitializationStatus) {
        isInitialized = true
        SdkLogger.log(Strings.decode("", ""))
        AdStorage.clear()
        AnalyticsTracker.trackElapsed(Strings.decode("", ""))
    }

    override fun initialize(activity: Activity, adId: String) {
        initializeSdk(activity)
    }

    override fun isEnabled() = isInitialized

    override fun createInterstitialAd(): AdInstance? {
        return null
    }

    override fun createRewardAd(): AdInstance? {
        return null
    }

    override fun createBannerAd(): AdInstance? {
        return null
    }

    override fun pause() {
    }

    override fun resume() {
    }

    override fun destroy() {
    }
}
