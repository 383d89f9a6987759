package com.example.ad_lib.ad

import ad.flow.AdCallback
import ad.flow.AdInstance
import ad.manager.AdInfoFactory
import ad.manager.AdSdk
import ad.manager.AdStorage
import admob.AdMobProvider
import admob.AppOpenAdProvider
import analytics.AnalyticsTracker
import analytics.EventTracker
import analytics.EventType
import analytics.SdkLogger
import android.text.TextUtils
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.ProcessLifecycleOwner
import app.config.RemoteConfigManager
import com.adjust.sdk.Adjust
import continuation.e1_2
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import text.Strings

object SplashManager : LifecycleObserver {
    private var sceneId = Strings.a("", "")
    private var suppressed = false
    private var pendingAttribution = false
    private var reloadPending = false

    private var waitingForInit = false
    private var lastStartTime = 0L
    private var splashAd: AppOpenAdProvider? = null

    private fun setLoadingBlocked(b: Boolean) {
        loadingBlocked = b
    }

    private var loadingBlocked = false
    fun getSceneId(): String {
        return sceneId
    }
    fun clearSplashAd() {
        SplashManager.splashAd = null
    }
    fun setSuppressed(value: Boolean) {
        suppressed = value
    }

    fun isPendingAttribution(): Boolean = pendingAttribution

    fun clearPendingAttribution() {
        pendingAttribution = false
    }
    fun register() {
        val application = AdSdk.application
        AdMobProvider.initializeSdk(application)

        ProcessLifecycleOwner.get().lifecycle.addObserver(this)
    }

    fun showSplash(
        isRetry: Boolean = false,
        scene: String = Strings.a("", "")
    ) {
        this.sceneId = scene

        if (isRetry) {
            SdkLogger.log(Strings.a("", ""))
        }


        if (Strings.a("", "") == sceneId) {
            if (AdSdk.isAdFlagEnabled()) {
                SdkLogger.log(Strings.a("", ""))
                AnalyticsTracker.trackEventWithDefaults(
                    EventType.FAIL,
                    intValue = 999999,
                    text = Strings.a("", "")
                )
                return
            }
        }

        // 如果已准备好 → 直接展示
        if (isSplashReady()) {
            splashAd?.showAd(scene)
        } else {
            // 没准备好直接加载
            loadSplash(true)
        }
    }

    fun isSplashReady(): Boolean {
        return splashAd?.isAdAvailable() == true
    }


    private fun loadSplash(isRetry: Boolean = false) {
        reloadPending = isRetry
        if (AdSdk.isAdFlagEnabled()) {
            SdkLogger.log(Strings.a("", ""))
            AnalyticsTracker.trackEventWithDefaults(
                EventType.SKIP,
                intValue = 999999,
                text = Strings.a("", "")
            )
            return
        }
        if (splashAd?.isAdAvailable() == true) {
            SdkLogger.log(Strings.a("", ""))
            AnalyticsTracker.trackEventWithDefaults(
                EventType.SKIP,
                intValue = 999999,
                text = Strings.a("", "")
            )
            return
        }
        val splashIds = RemoteConfigManager.getSplashIdBeans()
        if (splashIds.isNullOrEmpty()) {
            SdkLogger.log(Strings.a("", ""))
            AnalyticsTracker.trackEventWithDefaults(
                EventType.SKIP,
                intValue = 999999,
                text = Strings.a("", "")
            )
            return
        }

        val count = EventTracker.getInstance().getCount(Strings.a("", ""))
        val index = count % splashIds.size
        EventTracker.getInstance().setCount(count + 1, Strings.a("", ""))
        val adId = splashIds[index].splashId

        if (TextUtils.isEmpty(adId)) {
            SdkLogger.log(Strings.a("", ""))
            AnalyticsTracker.trackEventWithDefaults(
                EventType.SKIP,
                intValue = 999999,
                text = Strings.a("", "")
            )
            return
        }

        SdkLogger.log(Strings.a("", "") + adId)
        splashAd = AppOpenAdProvider()
        splashAd?.loadAd(adId.trim(), object : AdCallback {

            override fun onAdLoaded(ad: String?) {
                SdkLogger.logWithTag(SdkLogger.defaultTag, Strings.a("", ""))
                AnalyticsTracker.trackEventWithDefaults(EventType.LOAD_SUCCESS)
            }

            override fun onAdOpened() {
                SdkLogger.logWithTag(SdkLogger.defaultTag, Strings.a("", ""))
                AnalyticsTracker.trackEventWithDefaults(EventType.OPEN)
            }

            override fun onAdLoadFailed(error: String?) {
                SdkLogger.logWithTag(SdkLogger.defaultTag, Strings.a("", ""))
                AnalyticsTracker.trackEventWithDefaults(EventType.LOAD_FAIL)
            }
            override fun onAdError(code: Int?, msg: String?, value: Float?) {
                reloadPending = false
                val text = Strings.a("", "") + code + Strings.a("", "") + msg
                SdkLogger.logWithTag(SdkLogger.defaultTag, text)
                AnalyticsTracker.trackEventWithDefaults(EventType.SKIP, intValue = code, text = msg)
                AnalyticsTracker.trackEventWithDefaults(EventType.VALUE, floatValue = value)
            }

            override fun onAdRevenue(ad: AdInstance?, value: Float?) {
                val text = Strings.a("", "") + value + Strings.a("", "")
                SdkLogger.logWithTag(SdkLogger.defaultTag, text)
                AnalyticsTracker.trackEventWithDefaults(EventType.REVENUE, floatValue = value)
                if (reloadPending) {
                    showSplash(false, sceneId)
                }
            }

            override fun onAdShown(type: String?) {
                setLoadingBlocked(true)
                var update = EventTracker.getInstance().getCount(EventTracker.countKey)
                EventTracker.getInstance().setCount(++update,EventTracker.countKey)
                SdkLogger.log(Strings.a("", "") + update)
                AnalyticsTracker.trackEventWithDefaults(
                    EventType.SHOW,
                    extraInt = AdInfoFactory.toAdType(getSceneId())
                )
                if (type == Strings.a("", "")) {
                    AdSdk.getCallBack()?.onRewardVideoShow(AdInfoFactory.toAdType(type))
                    AdSdk.postDismissLoading()
                } else if (type == Strings.a("", "")) {
                    AdSdk.getCallBack()?.onInterstitialShow(AdInfoFactory.toAdType(type))
                    AdSdk.postDismissLoading()
                }
            }

            override fun onAdShowFailed(code: Int?, msg: String?, type: String?) {
                SdkLogger.log(Strings.a("", "") + code + Strings.a("", "") + msg)
                clearSplashAd()
                AnalyticsTracker.trackEventWithDefaults(EventType.FAIL, intValue = code, text = msg)
                setLoadingBlocked(false)
                loadSplash()
                if (type == Strings.a("", "")) {
                    AdSdk.getCallBack()
                        ?.onRewardVideoShowFail(msg, AdInfoFactory.toAdType(type))
                    AdSdk.postDismissLoading()
                } else if (type == Strings.a("", "")) {
                    AdSdk.getCallBack()
                        ?.onInterstitialShowFail(msg, AdInfoFactory.toAdType(type))
                    AdSdk.postDismissLoading()
                }
            }

            override fun onAdClosed(isPreCache: Boolean, type: String?) {
                SdkLogger.log(Strings.a("", ""))
                clearSplashAd()
                setLoadingBlocked(false)
                AnalyticsTracker.trackEventWithDefaults(EventType.CLOSE)
                loadSplash()
                if (type == Strings.a("", "")) {
                    if (isPreCache) {
                        AdSdk.getCallBack()
                            ?.onRewardVideoFinish(AdInfoFactory.toAdType(type))
                    } else {
                        AdSdk.getCallBack()
                            ?.onRewardVideoClose(AdInfoFactory.toAdType(type))
                    }
                    AdSdk.postDismissLoading()
                } else if (type == Strings.a("", "")) {
                    AdSdk.getCallBack()
                        ?.onInterstitialClose(AdInfoFactory.toAdType(type))
                    AdSdk.postDismissLoading()
                }

            }
        }
        )
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun onMoveToForeground() {
        AnalyticsTracker.trackEventWithDefaults(EventType.START)
        CoroutineScope(e1_2.c())
            .launch(e1_2.c()) {
                delay(300)
                // 累计次数
                var startCount = EventTracker.getInstance()
                    .getCount(Strings.a("", "")) + 1
                SdkLogger.log(Strings.a("", "") + startCount)
                EventTracker.getInstance().setCount(startCount, Strings.a("", ""))
                checkAndShow()
            }
    }

    fun checkAndShow() {
        if (AdSdk.isAdFlagEnabled()) {
            SdkLogger.log(Strings.a("", ""))
            AnalyticsTracker.trackEventWithDefaults(
                EventType.SKIP,
                intValue = 999999,
                text = Strings.a("", "")
            )
            return
        }

        if (loadingBlocked) {
            SdkLogger.log(Strings.a("", ""))
            AnalyticsTracker.trackEventWithDefaults(
                EventType.SKIP,
                intValue = 999999,
                text = Strings.a("", "")
            )
            return
        }

        if (suppressed) {
            SdkLogger.log(Strings.a("", ""))
            AnalyticsTracker.trackEventWithDefaults(
                EventType.SKIP,
                intValue = 999999,
                text = Strings.a("", "")
            )
            return
        }

        // 累计次数
        var startCount = EventTracker.getInstance().getCount(Strings.a("", ""))

        val seq = RemoteConfigManager.getSequenceIds()

        waitingForInit = false
        if (seq == null || seq.size < 4) {
            waitingForInit = true
            lastStartTime = System.currentTimeMillis()
            SdkLogger.log(Strings.a("", ""))
            return
        }

        SdkLogger.log(Strings.a("", "") + seq)

        val enable = (seq[0] as Number).toInt()
        val delay = (seq[1] as Number).toInt()
        val frequency = (seq[2] as Number).toInt()
        val total = (seq[3] as Number).toInt()
        val appliesToMainOnly = if (seq.size >= 5) (seq[4] as Number).toInt() else 0

        if (enable == 0) {
            SdkLogger.log(Strings.a("", ""))
            AnalyticsTracker.trackEventWithDefaults(
                EventType.SKIP,
                intValue = 999999,
                text = Strings.a("", "")
            )
            return
        }

        // 延迟判断
        if (delay != 0 && startCount < (delay + 1)) {
            SdkLogger.log(Strings.a("", "") + delay + Strings.a("", "") + startCount)
            loadSplash()
            return
        }

        if (frequency != 0) {
            val i = startCount - delay - 1
            if (i % (delay + 1) != 0) {
                SdkLogger.log(Strings.a("", "") + frequency + Strings.a("", "") + i % (delay + 1))
                loadSplash()
                return
            }
        }

        if (frequency != 0) {
            val i = EventTracker.getInstance().getCount(EventTracker.countKey)
            if (i > total) {
                SdkLogger.log(Strings.a("", "") + total + Strings.a("", "") + i)
                return
            }
        }

        SdkLogger.log(Strings.a("", ""))

        if (appliesToMainOnly == 0) {
            SdkLogger.log(Strings.a("", ""))
            showSplash(false, scene = Strings.a("", ""))
        } else {
            if (Adjust.getAttribution() != null) {
                pendingAttribution = false
                val campaign = AdSdk.getAdjustCampaign()
                if (Strings.a("", "") == campaign) {
                    SdkLogger.log(Strings.a("", ""))
                    showSplash(false, scene = Strings.a("", ""))
                } else {
                    SdkLogger.log(Strings.a("", "") + campaign + Strings.a("", ""))
                    if (AdStorage.contains(Strings.a("", ""))) {
                        SdkLogger.log(Strings.a("", ""))
                        AdStorage.update(Strings.a("", ""), Strings.a("", ""))
                    } else {
                        SdkLogger.log(Strings.a("", ""))
                        AdStorage.insert(Strings.a("", ""), Strings.a("", ""))
                    }
                }
            } else {
                pendingAttribution = true
                SdkLogger.log(Strings.a("", ""))
            }
        }
    }
}
