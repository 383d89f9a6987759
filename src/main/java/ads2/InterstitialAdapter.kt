/*
 * Adapts IronSource LevelPlay interstitial ads to the AdInstance and AdCallback flow. load stores
 * the id and callback, then starts a timer and asks the SDK on the main thread for an
 * interstitial, but only when a current activity exists. The SDK listener callbacks then cancel
 * the timer, update state and forward each result to the stored callback. Because isReady also
 * sets state to READY, checking readiness changes state.
 */
package ads2

import ad.flow.AdCallback
import ad.flow.AdInstance
import ad.flow.AdState
import ad.manager.AdSdk
import analytics.MainThread
import analytics.SdkLogger
import text.Strings
import com.ironsource.mediationsdk.IronSource
import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo
import com.ironsource.mediationsdk.logger.IronSourceError
import com.ironsource.mediationsdk.sdk.LevelPlayInterstitialListener

class InterstitialAdapter : AdInstance(), LevelPlayInterstitialListener {
    /**
     * Registering at construction lets listener events reach this instance before any load call.
     */
    init { IronSource.setLevelPlayInterstitialListener(this) }



    companion object {
        fun preloadInterstitial() { IronSource.loadInterstitial() }

    }

    override fun load(adId: String?, callback: AdCallback?) {
        this.adId = adId; this.callback = callback
        // isReady runs first and sets READY when the SDK already holds an ad; the LOADING check
        // below stops a second request while one is in flight.
        if (isReady()) { SdkLogger.logWithTag(SdkLogger.defaultTag, Strings.decode("", "")); return }
        if (state == AdState.LOADING) { SdkLogger.logWithTag(SdkLogger.defaultTag, Strings.decode("", "")); return }
        // elapsedTime marks the load start, so onAdReady and onAdLoadFailed can report the load
        // duration in seconds through millisToSeconds.
        startTimerAsync(); state = AdState.LOADING; elapsedTime = System.currentTimeMillis()
        if (AdSdk.currentActivity.get() != null) {
            MainThread.post { preloadInterstitial() }
            callback?.onLoading()
        } else {
            // With no activity, nothing is requested, so the timer just started is cancelled and
            // failure is reported with code 999999.
            cancelTimer()
            callback?.onLoadFailed(999999, Strings.decode("", ""))
        }
    }

    override fun showWithCode(adCode: String) { if (isReady()) IronSource.showInterstitial() else callback?.onShowFailed(999999, Strings.decode("", "")) }

    override fun display() { load(adId, callback) }

    /**
     * State is only raised to READY here and is never lowered when the SDK has no ad.
     */
    override fun isReady(): Boolean { val r = IronSource.isInterstitialReady(); if (r) state = AdState.READY; return r }

    // LevelPlay Interstitial Listener
    override fun onAdReady(info: AdInfo?) { cancelTimer(); state = AdState.READY; callback?.onReady(this, AdInstance.millisToSeconds(System.currentTimeMillis() - elapsedTime)) }
    /**
     * Setting CLOSED on failure keeps the next load from being skipped by the LOADING check.
     */
    override fun onAdLoadFailed(error: IronSourceError?) { cancelTimer(); state = AdState.CLOSED; callback?.onLoadFailed(error?.errorCode, error?.errorMessage, AdInstance.millisToSeconds(System.currentTimeMillis() - elapsedTime)) }
    override fun onAdOpened(info: AdInfo?) { cancelTimer() }
    override fun onAdShowSucceeded(info: AdInfo?) { cancelTimer(); callback?.onShown(Strings.decode("", "")) }
    override fun onAdShowFailed(error: IronSourceError?, info: AdInfo?) { cancelTimer(); state = AdState.CLOSED; callback?.onShowFailed(error?.errorCode, error?.errorMessage) }
    override fun onAdClicked(info: AdInfo?) { callback?.onClicked(Strings.decode("", "")) }
    /**
     * onComplete is sent before onClosed, and the close always reports true.
     */
    override fun onAdClosed(info: AdInfo?) { cancelTimer(); state = AdState.CLOSED; callback?.onComplete(Strings.decode("", "")); callback?.onClosed(true, Strings.decode("", "")) }
}
