// Stand-in for the IronSource (LevelPlay) mediation SDK, written for this project; not the vendor's code.
// Ads load and show at once; every listener call is posted to the main looper.
// Stand-in-only test hook: IronSource.failNextLoad(code, message) makes the next rewarded, interstitial or banner load fail.
package com.ironsource.mediationsdk

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo
import com.ironsource.mediationsdk.impressionData.ImpressionData
import com.ironsource.mediationsdk.impressionData.ImpressionDataListener
import com.ironsource.mediationsdk.logger.IronSourceError
import com.ironsource.mediationsdk.model.Placement
import com.ironsource.mediationsdk.sdk.InitializationListener
import com.ironsource.mediationsdk.sdk.LevelPlayInterstitialListener
import com.ironsource.mediationsdk.sdk.LevelPlayRewardedVideoListener

object IronSource {
    enum class AD_UNIT { REWARDED_VIDEO, INTERSTITIAL, BANNER }

    private const val TAG = "IronSource"
    private const val REWARDED_PLACEMENT = "DefaultRewardedVideo"
    private const val INTERSTITIAL_PLACEMENT = "DefaultInterstitial"
    private val initialized = mutableSetOf<AD_UNIT>()
    private val impressionListeners = mutableListOf<ImpressionDataListener>()
    private var interstitialListener: LevelPlayInterstitialListener? = null
    private var rewardedListener: LevelPlayRewardedVideoListener? = null
    private var rewardedAvailable = false
    private var interstitialReady = false
    private var nextLoadError: IronSourceError? = null

    private fun post(block: () -> Unit) {
        Handler(Looper.getMainLooper()).post(block)
    }

    private fun loadError(unit: AD_UNIT): IronSourceError? =
        nextLoadError?.also { nextLoadError = null }
            ?: if (unit in initialized) null else IronSourceError(508, "$unit is not initialized")

    private fun impression(adUnit: String, placement: String, revenue: Double) {
        val data = ImpressionData(adUnit, "Default", "ironsource", revenue, placement)
        for (listener in impressionListeners.toList()) post { listener.onImpressionSuccess(data) }
    }

    fun failNextLoad(code: Int, message: String) {
        nextLoadError = IronSourceError(code, message)
    }

    fun init(context: Context, appKey: String, listener: InitializationListener, vararg adUnits: AD_UNIT) {
        Log.i(TAG, "init $appKey ${adUnits.joinToString()}")
        post {
            initialized += adUnits
            listener.onInitializationComplete()
        }
    }

    /**
     * The id is only logged here, whereas the real SDK keeps it for the session.
     */
    fun setUserId(userId: String) {
        Log.i(TAG, "user id $userId")
    }

    fun getAdvertiserId(context: Context): String = AdvertisingIdClient.getAdvertisingIdInfo(context).id

    fun shouldTrackNetworkState(context: Context, track: Boolean) {
        Log.i(TAG, "track network state $track")
    }

    /**
     * Only logged in this stub, whereas the real SDK opens its test suite screen.
     */
    fun launchTestSuite(context: Context) {
        Log.i(TAG, "test suite launched")
    }

    fun addImpressionDataListener(listener: ImpressionDataListener) {
        impressionListeners += listener
    }

    fun setLevelPlayRewardedVideoListener(listener: LevelPlayRewardedVideoListener) {
        rewardedListener = listener
    }

    fun setLevelPlayInterstitialListener(listener: LevelPlayInterstitialListener) {
        interstitialListener = listener
    }

    fun loadRewardedVideo() = post {
        val error = loadError(AD_UNIT.REWARDED_VIDEO)
        rewardedAvailable = error == null
        if (error == null) rewardedListener?.onAdAvailable(AdInfo()) else rewardedListener?.onAdUnavailable()
    }

    fun isRewardedVideoAvailable() = rewardedAvailable

    /**
     * No ad is displayed in this stub: the opened, rewarded and closed callbacks are posted at
     * once, whereas the real SDK shows a full-screen ad first.
     */
    fun showRewardedVideo() {
        val info = AdInfo()
        if (!rewardedAvailable) {
            post { rewardedListener?.onAdShowFailed(IronSourceError(509, "No ads to show"), info) }
            return
        }
        rewardedAvailable = false
        post { rewardedListener?.onAdOpened(info) }
        // The revenue is fixed in this stub, whereas the real SDK reports the revenue of the ad
        // that was shown.
        impression("rewarded_video", REWARDED_PLACEMENT, 0.002)
        post { rewardedListener?.onAdRewarded(Placement(REWARDED_PLACEMENT), info) }
        post { rewardedListener?.onAdClosed(info) }
    }

    fun loadInterstitial() = post {
        val error = loadError(AD_UNIT.INTERSTITIAL)
        interstitialReady = error == null
        if (error == null) interstitialListener?.onAdReady(AdInfo()) else interstitialListener?.onAdLoadFailed(error)
    }

    fun isInterstitialReady() = interstitialReady

    fun showInterstitial() {
        val info = AdInfo()
        if (!interstitialReady) {
            post { interstitialListener?.onAdShowFailed(IronSourceError(509, "No ads to show"), info) }
            return
        }
        interstitialReady = false
        post { interstitialListener?.onAdOpened(info) }
        post { interstitialListener?.onAdShowSucceeded(info) }
        impression("interstitial", INTERSTITIAL_PLACEMENT, 0.001)
        post { interstitialListener?.onAdClosed(info) }
    }

    fun createBanner(activity: Activity, size: ISBannerSize): IronSourceBannerLayout? = IronSourceBannerLayout(activity, size)

    fun loadBanner(banner: IronSourceBannerLayout?) {
        val layout = banner ?: return
        post {
            val error = if (layout.isDestroyed) IronSourceError(614, "Banner is destroyed") else loadError(AD_UNIT.BANNER)
            val listener = layout.listener
            if (error == null) listener?.onAdLoaded(AdInfo()) else listener?.onAdLoadFailed(error)
        }
    }

    /**
     * The layout is only flagged here, whereas the real SDK tears the banner down.
     */
    fun destroyBanner(banner: IronSourceBannerLayout) {
        banner.isDestroyed = true
    }
}
