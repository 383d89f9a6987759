// Stand-in for the IronSource (LevelPlay) mediation SDK's listeners, written for this project; not the vendor's code.
package com.ironsource.mediationsdk.sdk

import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo
import com.ironsource.mediationsdk.logger.IronSourceError
import com.ironsource.mediationsdk.model.Placement

fun interface InitializationListener {
    fun onInitializationComplete()
}

/**
 * This stub never calls the click callbacks or the banner screen and leave-application callbacks,
 * unlike the real SDK on user interaction.
 */
interface LevelPlayRewardedVideoListener {
    fun onAdAvailable(adInfo: AdInfo?)
    fun onAdUnavailable()
    fun onAdOpened(adInfo: AdInfo?)
    fun onAdShowFailed(error: IronSourceError?, adInfo: AdInfo?)
    fun onAdClicked(placement: Placement?, adInfo: AdInfo?)
    fun onAdRewarded(placement: Placement?, adInfo: AdInfo?)
    fun onAdClosed(adInfo: AdInfo?)
}

interface LevelPlayInterstitialListener {
    fun onAdReady(adInfo: AdInfo?)
    fun onAdLoadFailed(error: IronSourceError?)
    fun onAdOpened(adInfo: AdInfo?)
    fun onAdShowSucceeded(adInfo: AdInfo?)
    fun onAdShowFailed(error: IronSourceError?, adInfo: AdInfo?)
    fun onAdClicked(adInfo: AdInfo?)
    fun onAdClosed(adInfo: AdInfo?)
}

interface LevelPlayBannerListener {
    fun onAdLoaded(adInfo: AdInfo?)
    fun onAdLoadFailed(error: IronSourceError?)
    fun onAdScreenPresented(adInfo: AdInfo?)
    fun onAdScreenDismissed(adInfo: AdInfo?)
    fun onAdClicked(adInfo: AdInfo?)
    fun onAdLeftApplication(adInfo: AdInfo?)
}
