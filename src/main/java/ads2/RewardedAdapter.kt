package ads2

import ad.flow.AdBase
import ad.flow.AdCallback
import ad.flow.AdInstance
import ad.manager.AdSdk
import analytics.MainThread
import analytics.SdkLogger
import android.os.Handler
import android.os.Looper
import b.Strings
import com.ironsource.mediationsdk.IronSource
import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo
import com.ironsource.mediationsdk.logger.IronSourceError
import com.ironsource.mediationsdk.model.Placement
import com.ironsource.mediationsdk.sdk.LevelPlayRewardedVideoListener

class RewardedAdapter : AdBase(), LevelPlayRewardedVideoListener {
    @JvmField
    var rewarded = false

    init { IronSource.setLevelPlayRewardedVideoListener(this) }

    override fun load(adId: String?, callback: AdCallback?) {
        this.adId = adId; this.callback = callback
        if (isReady()) { SdkLogger.logWithTag(SdkLogger.defaultTag, Strings.get("","")); return }
        if (state == ad.flow.AdState.LOADING) { SdkLogger.logWithTag(SdkLogger.defaultTag, Strings.get("","")); return }
        startTimerAsync(); state = ad.flow.AdState.LOADING; startTime = System.currentTimeMillis()
        if (AdSdk.activityRef.get() != null) {
            MainThread.post { preloadRewardedVideo() }
            callback?.onLoading()
        } else {
            cancelTimer()
            callback?.notifyLoadFailed(999999, Strings.get("",""), 4)
        }
    }

    override fun show(s: String) { if (isReady()) IronSource.showRewardedVideo() else callback?.notifyShowFailed(999999, Strings.get("",""), null, 4) }

    override fun reload() { load(adId, callback) }

    override fun isReady(): Boolean { val r = IronSource.isRewardedVideoAvailable(); if (r) state = ad.flow.AdState.READY; return r }

    // LevelPlay Rewarded Listener
    override fun onAdAvailable(info: AdInfo?) { cancelTimer(); state = ad.flow.AdState.READY; callback?.onReady(this, AdInstance.roundSeconds(System.currentTimeMillis() - startTime)) }
    override fun onAdOpened(info: AdInfo?) { rewarded = false; cancelTimer(); callback?.onShown(Strings.get("","")); startTime = System.currentTimeMillis() }
    override fun onAdShowFailed(error: IronSourceError?, info: AdInfo?) { cancelTimer(); state = ad.flow.AdState.CLOSED; callback?.notifyShowFailed(error?.errorCode, error?.errorMessage, null, 4) }
    override fun onAdClicked(placement: Placement?, info: AdInfo?) { callback?.onClicked(Strings.get("","")) }
    override fun onAdRewarded(placement: Placement?, info: AdInfo?) { SdkLogger.logWithTag(SdkLogger.defaultTag, Strings.get("","")); rewarded = true; callback?.onComplete(Strings.get("","")) }
    // Without a reward, the close is reported after a short delay
    override fun onAdClosed(info: AdInfo?) { cancelTimer(); if (rewarded) callback?.onClosed(true, Strings.get("","")) else Handler(Looper.getMainLooper()).postDelayed({ notifyClosed(this) }, 300) }

    override fun onAdUnavailable() { cancelTimer(); state = ad.flow.AdState.CLOSED; callback?.onLoadFailed(999999, Strings.get("",""), AdInstance.roundSeconds(System.currentTimeMillis() - startTime)) }

    companion object {
        fun preloadRewardedVideo() { IronSource.loadRewardedVideo() }
        fun notifyClosed(l: RewardedAdapter) { l.callback?.onClosed(l.rewarded, Strings.get("","")) }
    }
}
