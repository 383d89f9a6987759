/*
 * Adapts IronSource LevelPlay rewarded videos to the AdInstance and AdCallback flow, with the same
 * load, readiness and timer handling as the interstitial adapter. The rewarded flag ties the
 * callbacks together: onAdOpened clears it, onAdRewarded sets it, and onAdClosed reads it. If the
 * flag is set, the close is reported at once; if not, the close is posted 300 ms later through
 * notifyClosed. notifyClosed reads the flag only when it runs.
 */
package ads2


import ad.flow.AdCallback
import ad.flow.AdInstance
import ad.manager.AdSdk
import analytics.MainThread
import analytics.SdkLogger
import android.os.Handler
import android.os.Looper
import text.Strings
import com.ironsource.mediationsdk.IronSource
import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo
import com.ironsource.mediationsdk.logger.IronSourceError
import com.ironsource.mediationsdk.model.Placement
import com.ironsource.mediationsdk.sdk.LevelPlayRewardedVideoListener

class RewardedAdapter : AdInstance(), LevelPlayRewardedVideoListener {
    @JvmField
    var rewarded = false

    init { IronSource.setLevelPlayRewardedVideoListener(this) }

    override fun load(adId: String?, callback: AdCallback?) {
        this.adId = adId; this.callback = callback
        if (isReady()) { SdkLogger.logWithTag(SdkLogger.defaultTag, Strings.decode("", "")); return }
        // Same guards as the interstitial: an ad that is ready or still loading returns early and
        // only logs.
        if (state == ad.flow.AdState.LOADING) { SdkLogger.logWithTag(SdkLogger.defaultTag, Strings.decode("", "")); return }
        startTimerAsync(); state = ad.flow.AdState.LOADING; elapsedTime = System.currentTimeMillis()
        if (AdSdk.currentActivity.get() != null) {
            // The SDK load is posted to the main thread, while onLoading is reported right away on
            // the calling thread.
            MainThread.post { preloadRewardedVideo() }
            callback?.onLoading()
        } else {
            cancelTimer()
            callback?.onLoadFailed(999999, Strings.decode("", ""))
        }
    }

    override fun showWithCode(adCode: String) { if (isReady()) IronSource.showRewardedVideo() else callback?.onShowFailed(999999, Strings.decode("", "")) }

    override fun display() { load(adId, callback) }

    override fun isReady(): Boolean { val r = IronSource.isRewardedVideoAvailable(); if (r) state = ad.flow.AdState.READY; return r }

    // LevelPlay Rewarded Listener
    override fun onAdAvailable(info: AdInfo?) { cancelTimer(); state = ad.flow.AdState.READY; callback?.onReady(this, AdInstance.millisToSeconds(System.currentTimeMillis() - elapsedTime)) }
    /**
     * elapsedTime restarts at open, so a later duration taken from it counts from this point and
     * not from load.
     */
    override fun onAdOpened(info: AdInfo?) { rewarded = false; cancelTimer(); callback?.onShown(Strings.decode("", "")); elapsedTime = System.currentTimeMillis() }
    override fun onAdShowFailed(error: IronSourceError?, info: AdInfo?) { cancelTimer(); state = ad.flow.AdState.CLOSED; callback?.onShowFailed(error?.errorCode, error?.errorMessage) }
    override fun onAdClicked(placement: Placement?, info: AdInfo?) { callback?.onClicked(Strings.decode("", "")) }
    override fun onAdRewarded(placement: Placement?, info: AdInfo?) { SdkLogger.logWithTag(SdkLogger.defaultTag, Strings.decode("", "")); rewarded = true; callback?.onComplete(Strings.decode("", "")) }
    // Without a reward, the close is reported after a short delay
    override fun onAdClosed(info: AdInfo?) { cancelTimer(); if (rewarded) callback?.onClosed(true, Strings.decode("", "")) else Handler(Looper.getMainLooper()).postDelayed({ notifyClosed(this) }, 300) }

    /**
     * Load failure here carries code 999999 and the time since elapsedTime, and CLOSED allows a
     * new load.
     */
    override fun onAdUnavailable() { cancelTimer(); state = ad.flow.AdState.CLOSED; callback?.onLoadFailed(999999, Strings.decode("", ""), AdInstance.millisToSeconds(System.currentTimeMillis() - elapsedTime)) }

    companion object {
        fun preloadRewardedVideo() { IronSource.loadRewardedVideo() }
        /**
         * The flag is read when this runs, so a reward that arrives during the 300 ms delay still
         * closes with true.
         */
        fun notifyClosed(adapter: RewardedAdapter) { adapter.callback?.onClosed(adapter.rewarded, Strings.decode("", "")) }
    }
}
