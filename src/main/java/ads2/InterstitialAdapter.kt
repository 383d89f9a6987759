package ads2

import ad.flow.AdCallback
import ad.flow.AdInstance
import ad.flow.AdState
import ad.flow.InterstitialBase
import ad.manager.AdSdk
import analytics.MainThread
import analytics.SdkLogger
import b.Strings
import com.ironsource.mediationsdk.IronSource
import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo
import com.ironsource.mediationsdk.logger.IronSourceError
import com.ironsource.mediationsdk.sdk.LevelPlayInterstitialListener

class InterstitialAdapter : InterstitialBase(), LevelPlayInterstitialListener {
    init { IronSource.setLevelPlayInterstitialListener(this) }



    companion object {
        fun preloadInterstitial() { IronSource.loadInterstitial() }

    }

    override fun load(adId: String?, callback: AdCallback?) {
        this.adId = adId; this.callback = callback
        if (isReady()) { SdkLogger.logWithTag(SdkLogger.defaultTag, Strings.get("","")); return }
        if (state == AdState.LOADING) { SdkLogger.logWithTag(SdkLogger.defaultTag, Strings.get("","")); return }
        startTimerAsync(); state = AdState.LOADING; startTime = System.currentTimeMillis()
        if (AdSdk.activityRef.get() != null) {
            MainThread.post { preloadInterstitial() }
            callback?.onLoading()
        } else {
            cancelTimer()
            callback?.notifyLoadFailed(999999, Strings.get("",""), 4)
        }
    }

    override fun show(s: String) { if (isReady()) IronSource.showInterstitial() else callback?.notifyShowFailed(999999, Strings.get("",""), null, 4) }

    override fun reload() { load(adId, callback) }

    override fun isReady(): Boolean { val r = IronSource.isInterstitialReady(); if (r) state = AdState.READY; return r }

    // LevelPlay Interstitial Listener
    override fun onAdReady(info: AdInfo?) { cancelTimer(); state = AdState.READY; callback?.onReady(this, AdInstance.roundSeconds(System.currentTimeMillis() - startTime)) }
    override fun onAdLoadFailed(error: IronSourceError?) { cancelTimer(); state = AdState.CLOSED; callback?.onLoadFailed(error?.errorCode, error?.errorMessage, AdInstance.roundSeconds(System.currentTimeMillis() - elapsedTime)) }
    override fun onAdOpened(info: AdInfo?) { cancelTimer() }
    override fun onAdShowSucceeded(info: AdInfo?) { cancelTimer(); callback?.onShown(Strings.get("","")) }
    override fun onAdShowFailed(error: IronSourceError?, info: AdInfo?) { cancelTimer(); state = AdState.CLOSED; callback?.notifyShowFailed(error?.errorCode, error?.errorMessage, null, 4) }
    override fun onAdClicked(info: AdInfo?) { callback?.onClicked(Strings.get("","")) }
    override fun onAdClosed(info: AdInfo?) { cancelTimer(); state = AdState.CLOSED; callback?.onComplete(Strings.get("","")); callback?.onClosed(true, Strings.get("","")) }
}
