/*
 * Singleton provider that starts IronSource mediation once and hands out banner, interstitial and
 * rewarded ad instances. initialize first registers an impression-data listener. For each
 * impression, that listener sends revenue to the analytics tracker, Firebase and Adjust. It then
 * turns on client-side callbacks, starts the Ad Quality SDK and calls IronSource.init for three ad
 * units. onInitComplete sets the flag that isEnabled reports. Revenue below a small threshold is
 * added up across impressions in EventTracker until it is large enough to report.
 */
package ads2

import ad.flow.AdInstance
import ad.flow.AdProvider
import ad.manager.AdSdk
import ad.manager.AdStorage
import analytics.AnalyticsTracker
import analytics.EventTracker
import analytics.SdkLogger
import android.app.Activity
import android.os.Bundle
import text.Strings
import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustAdRevenue
import com.ironsource.adapters.supersonicads.SupersonicConfig
import com.ironsource.adqualitysdk.sdk.ISAdQualityConfig
import com.ironsource.adqualitysdk.sdk.ISAdQualityInitError
import com.ironsource.adqualitysdk.sdk.ISAdQualityInitListener
import com.ironsource.adqualitysdk.sdk.IronSourceAdQuality
import com.ironsource.mediationsdk.IronSource
import tracking.Analytics

object IronSourceAdapter : AdProvider() {

    /**
     * Set only by onInitComplete; isEnabled returns it.
     */
    private var initialized = false
    /**
     * Set on the first initialize call, so later calls return at once even while init is still
     * pending.
     */
    private var started = false

    override fun initialize(activity: Activity, appId: String) {
        if (started) return else started = true
        // The device advertiser id is used as the IronSource user id.
        IronSource.setUserId(IronSource.getAdvertiserId(activity))
        // Registered before init so the earliest impressions are also captured.
        IronSource.addImpressionDataListener { impData ->
            SdkLogger.log(
                Strings.decode("", "") + impData.adUnit +
                        Strings.decode("", "") + impData.instanceName +
                        Strings.decode("", "") + impData.adNetwork +
                        Strings.decode("", "") + (impData.revenue ?: 0.0) * 1000
            )
            // Maps the ad-unit name to a numeric line-item code; two names map to 1, and unknown
            // or null units give 0.
            val lineItem = when (impData.adUnit) {
                Strings.decode("", "") -> 1
                Strings.decode("", "") -> 2
                Strings.decode("", "") -> 1
                Strings.decode("", "") -> 3
                Strings.decode("", "") -> 6
                else -> 0
            }


            // Revenue is scaled by 1000 here, so 0.002 becomes 2.0; null revenue becomes 0.0.
            AnalyticsTracker.trackValueEvent(
                (impData.revenue?.times(1000)) ?: 0.0,
                lineItem,
                impData.adNetwork ?: Strings.decode("", ""),
                Strings.decode("", "")
            )

            val firebase = Analytics.getFirebase(AdSdk.application)
            // Missing network, unit or instance values are replaced with fallback strings; the
            // same bundle is logged under two event names below.
            val params = Bundle().apply {
                val aRev = impData.revenue ?: 0.0
                putString(Strings.decode("", ""), Strings.decode("", ""))
                putString(Strings.decode("", ""), impData.adNetwork ?: Strings.decode("", ""))
                putString(Strings.decode("", ""), impData.adUnit ?: Strings.decode("", ""))
                putString(Strings.decode("", ""), impData.instanceName ?: Strings.decode("", ""))
                putString(Strings.decode("", ""), Strings.decode("", ""))
                putDouble(Strings.decode("", ""), aRev)
            }
            // Declared again because the aRev inside apply is local to that block.
            val aRev = impData.revenue ?: 0.0
            firebase.logEvent(Strings.decode("", ""), params)
            firebase.logEvent(Strings.decode("", ""), params)

            // Revenue accumulates until it reaches the reporting threshold
            var lastRev = EventTracker.getInstance().getFloat(Strings.decode("", "")) + aRev.toFloat()
            // Example: a stored 0.004 plus 0.003 gives 0.007, which is stored; the next 0.004
            // gives 0.011, which is logged and resets the store to 0.
            if (lastRev >= 0.01f) {
                val paramsRevenue = Bundle().apply {
                    putDouble(Strings.decode("", ""), lastRev.toDouble())
                    putString(Strings.decode("", ""), Strings.decode("", ""))
                }
                firebase.logEvent(Strings.decode("", ""), paramsRevenue)
                EventTracker.getInstance().setFloat(0f, Strings.decode("", ""))
            } else {
                EventTracker.getInstance().setFloat(lastRev, Strings.decode("", ""))
            }

            val adjustRevenue = AdjustAdRevenue(Strings.decode("", ""))

            // Adjust receives the raw revenue, without the 1000 scaling.
            adjustRevenue.setRevenue(impData.revenue, Strings.decode("", ""))
            adjustRevenue.setAdRevenueNetwork(impData.adNetwork ?: Strings.decode("", ""))
            adjustRevenue.setAdRevenueUnit(impData.adUnit ?: Strings.decode("", ""))
            adjustRevenue.setAdRevenuePlacement(impData.placement ?: Strings.decode("", ""))
            Adjust.trackAdRevenue(adjustRevenue)
        }
        SupersonicConfig.getConfigObj().setClientSideCallbacks(true)

        // Ad Quality starts with the same appId before mediation init, with test mode off; its
        // listener only logs.
        ISAdQualityConfig.Builder().apply {
            setTestMode(false)
            setAdQualityInitListener(AdQualityListener())
        }.apply {
            IronSourceAdQuality.getInstance().initialize(activity, appId, build())
        }

        // onInitComplete is passed by function reference as the completion listener.
        IronSource.init(
            activity,
            appId,
            IronSourceAdapter::onInitComplete,
            IronSource.AD_UNIT.REWARDED_VIDEO,
            IronSource.AD_UNIT.INTERSTITIAL,
            IronSource.AD_UNIT.BANNER
        )
        IronSource.shouldTrackNetworkState(activity, true)
    }

    override fun createBannerAd(): AdInstance = BannerAd()

    override fun createInterstitialAd(): AdInstance = InterstitialAdapter()

    override fun createRewardAd(): AdInstance = RewardedAdapter()

    override fun isEnabled(): Boolean = initialized

    /**
     * Lifecycle hooks do nothing for this provider.
     */
    override fun destroy() {}

    override fun pause() {}

    override fun resume() {}

    fun onInitComplete() {
        initialized = true
        var init = Strings.decode("", "")
        SdkLogger.logWithTag(SdkLogger.defaultTag, init)
        // Stored ad state is cleared once mediation is ready.
        AdStorage.clear()
        AnalyticsTracker.trackElapsed(Strings.decode("", ""))
    }

    class AdQualityListener : ISAdQualityInitListener {

        override fun adQualitySdkInitSuccess() {
            val log = Strings.decode("", "")
            SdkLogger.logWithTag(SdkLogger.defaultTag, log)
        }

        override fun adQualitySdkInitFailed(
            adQualityInitError: ISAdQualityInitError?,
            message: String?
        ) {
            val log = Strings.decode("", "") + adQualityInitError + Strings.decode("", "") + message
            SdkLogger.logWithTag(SdkLogger.defaultTag, log)
        }

    }
}
