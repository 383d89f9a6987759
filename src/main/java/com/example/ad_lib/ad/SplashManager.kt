/*
 * Runs one app-open splash ad for the whole process. register starts the ad provider and watches
 * the process lifecycle, so each return to the foreground adds one to a stored start count and
 * then runs checkAndShow. checkAndShow goes through kill switches, a block flag that is set while
 * an ad is on screen, and a remote list of numbers (enable, delay, frequency, total cap and an
 * optional attribution mode), then either shows the ad through showSplash or only preloads it with
 * loadSplash. When showSplash finds no ready ad, it starts a load with reloadPending set, so the
 * load's onReady callback calls back into showSplash. After a close or a failed show, the ad
 * callbacks drop the held ad and preload the next one, and they pass show and close outcomes on to
 * AdSdk.callBack.
 */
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
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import text.Strings

/**
 * Because this is an object, its fields hold the state for the whole process, and register adds it
 * as the lifecycle observer.
 */
object SplashManager : LifecycleObserver {
    /**
     * Scene from the latest showSplash call; the load's onReady passes it back to showSplash, and
     * onShown reports it.
     */
    private var sceneId = Strings.decode("", "")
    /**
     * Set from outside; while it is true, checkAndShow returns early without preloading.
     */
    private var suppressed = false
    /**
     * Set when the attribution mode needed Adjust attribution and none was available yet; cleared
     * when attribution is found or through clearPendingAttribution.
     */
    private var pendingAttribution = false
    /**
     * True when the current load was started by showSplash, so onReady shows the ad at once;
     * otherwise the loaded ad is only kept.
     */
    private var reloadPending = false

    /**
     * Set when the remote list is missing or too short, and lastStartTime records when that
     * happened; it is reset at every checkAndShow that gets past the first three checks.
     */
    var waitingForInit = false
    var lastStartTime = 0L
    /**
     * The only ad held here; each load replaces it, and a close or a failed show sets it to null.
     */
    private var splashAd: AppOpenAdProvider? = null

    /**
     * Set to true in onShown and to false in onClosed and onShowFailed; the field is declared
     * below, which Kotlin allows.
     */
    private fun setLoadingBlocked(blocked: Boolean) {
        loadingBlocked = blocked
    }

    /**
     * While true, checkAndShow skips, so a foreground event during a shown ad does not start
     * another one.
     */
    private var loadingBlocked = false
    fun getSceneId(): String {
        return sceneId
    }
    fun clearSplashAd() {
        splashAd = null
    }
    fun setSuppressed(value: Boolean) {
        suppressed = value
    }

    fun isPendingAttribution(): Boolean = pendingAttribution

    fun clearPendingAttribution() {
        pendingAttribution = false
    }
    /**
     * The !! throws if AdSdk.application is still null. If the process is already started, the new
     * observer gets ON_START right away, so a check can follow registration.
     */
    fun register() {
        val application = AdSdk.application
        AdMobProvider.initializeSdk(application!!)

        ProcessLifecycleOwner.get().lifecycle.addObserver(this)
    }

    /**
     * sceneId is overwritten before any check, so a call that gets skipped still changes the scene
     * that a later onReady or onShown uses.
     */
    fun showSplash(
        isRetry: Boolean = false,
        scene: String = Strings.decode("", "")
    ) {
        this.sceneId = scene

        if (isRetry) {
            SdkLogger.log(Strings.decode("", ""))
        }


        // Only one decoded scene checks the disable switch here and tracks FAIL; any other scene
        // reaches loadSplash, which checks the switch again.
        if (Strings.decode("", "") == sceneId) {
            if (AdSdk.isSplashAdDisabled()) {
                SdkLogger.log(Strings.decode("", ""))
                AnalyticsTracker.trackEventWithDefaults(
                    EventType.FAIL,
                    intValue = 999999,
                    text = Strings.decode("", "")
                )
                return
            }
        }

        // 如果已准备好 → 直接展示
        if (isSplashReady()) {
            splashAd?.showWithCode(scene)
        } else {
            // 没准备好直接加载
            loadSplash(true)
        }
    }

    fun isSplashReady(): Boolean {
        return splashAd?.isReady() == true
    }


    /**
     * Each early return logs and tracks SKIP with code 999999; an ad that is already ready is kept
     * and not replaced.
     */
    private fun loadSplash(isRetry: Boolean = false) {
        reloadPending = isRetry
        if (AdSdk.isSplashAdDisabled()) {
            SdkLogger.log(Strings.decode("", ""))
            AnalyticsTracker.trackEventWithDefaults(
                EventType.SKIP,
                intValue = 999999,
                text = Strings.decode("", "")
            )
            return
        }
        if (splashAd?.isReady() == true) {
            SdkLogger.log(Strings.decode("", ""))
            AnalyticsTracker.trackEventWithDefaults(
                EventType.SKIP,
                intValue = 999999,
                text = Strings.decode("", "")
            )
            return
        }
        val splashIds = RemoteConfigManager.getSplashIdBeans()
        if (splashIds.isNullOrEmpty()) {
            SdkLogger.log(Strings.decode("", ""))
            AnalyticsTracker.trackEventWithDefaults(
                EventType.SKIP,
                intValue = 999999,
                text = Strings.decode("", "")
            )
            return
        }

        // A stored counter picks the ad units in turn. With three ids and a count of 7, the index
        // is 7 % 3 = 1 and the count becomes 8. The counter moves on before the empty-id check, so
        // an empty entry still uses up its turn.
        val count = EventTracker.getInstance().getCount(Strings.decode("", ""))
        val index = count % splashIds.size
        EventTracker.getInstance().setCount(count + 1, Strings.decode("", ""))
        val adId = splashIds[index].splashId

        if (TextUtils.isEmpty(adId)) {
            SdkLogger.log(Strings.decode("", ""))
            AnalyticsTracker.trackEventWithDefaults(
                EventType.SKIP,
                intValue = 999999,
                text = Strings.decode("", "")
            )
            return
        }

        SdkLogger.log(Strings.decode("", "") + adId)
        // A new provider replaces any held ad that is not ready.
        splashAd = AppOpenAdProvider()
        splashAd?.load(adId.trim(), object : AdCallback {

            override fun onClicked(ad: String?) {
                SdkLogger.logWithTag(SdkLogger.defaultTag, Strings.decode("", ""))
                AnalyticsTracker.trackEventWithDefaults(EventType.LOAD_SUCCESS)
            }

            override fun onLoading() {
                SdkLogger.logWithTag(SdkLogger.defaultTag, Strings.decode("", ""))
                AnalyticsTracker.trackEventWithDefaults(EventType.OPEN)
            }

            override fun onComplete(adType: String?) {
                SdkLogger.logWithTag(SdkLogger.defaultTag, Strings.decode("", ""))
                AnalyticsTracker.trackEventWithDefaults(EventType.LOAD_FAIL)
            }
            // Clearing reloadPending here means no show is waiting; no retry is started from this
            // callback.
            override fun onLoadFailed(code: Int?, msg: String?, value: Float?) {
                reloadPending = false
                val text = Strings.decode("", "") + code + Strings.decode("", "") + msg
                SdkLogger.logWithTag(SdkLogger.defaultTag, text)
                AnalyticsTracker.trackEventWithDefaults(EventType.SKIP, intValue = code, text = msg)
                AnalyticsTracker.trackEventWithDefaults(EventType.VALUE, floatValue = value)
            }

            // If reloadPending is true, showSplash now finds isSplashReady true and shows the ad;
            // otherwise the ad stays cached for a later check.
            override fun onReady(ad: AdInstance?, value: Float?) {
                val text = Strings.decode("", "") + value + Strings.decode("", "")
                SdkLogger.logWithTag(SdkLogger.defaultTag, text)
                AnalyticsTracker.trackEventWithDefaults(EventType.REVENUE, floatValue = value)
                if (reloadPending) {
                    showSplash(false, sceneId)
                }
            }

            // Blocks checkAndShow while the ad is on screen. It then raises the shown count under
            // EventTracker.countKey, which checkAndShow compares with total; the pre-increment
            // stores and logs the new value, for example 2 becomes 3.
            override fun onShown(type: String?) {
                setLoadingBlocked(true)
                var update = EventTracker.getInstance().getCount(EventTracker.countKey)
                EventTracker.getInstance().setCount(++update,EventTracker.countKey)
                SdkLogger.log(Strings.decode("", "") + update)
                AnalyticsTracker.trackEventWithDefaults(
                    EventType.SHOW,
                    extraInt = AdInfoFactory.toAdType(getSceneId())
                )
                // Only the two decoded type values are passed on to AdSdk.callBack; any other type
                // is only tracked.
                if (type == Strings.decode("", "")) {
                    AdSdk.callBack?.onRewardVideoShow(AdInfoFactory.toAdType(type))
                    AdSdk.postDismissLoading()
                } else if (type == Strings.decode("", "")) {
                    AdSdk.callBack?.onInterstitialShow(AdInfoFactory.toAdType(type))
                    AdSdk.postDismissLoading()
                }
            }

            // Drops the failed ad, unblocks checks and starts a new preload; reloadPending is
            // false for it, so it will not show by itself.
            override fun onShowFailed(code: Int?, msg: String?, type: String?) {
                SdkLogger.log(Strings.decode("", "") + code + Strings.decode("", "") + msg)
                clearSplashAd()
                AnalyticsTracker.trackEventWithDefaults(EventType.FAIL, intValue = code, text = msg)
                setLoadingBlocked(false)
                loadSplash()
                if (type == Strings.decode("", "")) {
                    AdSdk.callBack
                        ?.onRewardVideoShowFail(msg, AdInfoFactory.toAdType(type))
                    AdSdk.postDismissLoading()
                } else if (type == Strings.decode("", "")) {
                    AdSdk.callBack
                        ?.onInterstitialShowFail(msg, AdInfoFactory.toAdType(type))
                    AdSdk.postDismissLoading()
                }
            }

            // Resets the same way as a failed show. For the first type, isPreCache chooses between
            // the finish callback and the close callback.
            override fun onClosed(isPreCache: Boolean, type: String?) {
                SdkLogger.log(Strings.decode("", ""))
                clearSplashAd()
                setLoadingBlocked(false)
                AnalyticsTracker.trackEventWithDefaults(EventType.CLOSE)
                loadSplash()
                if (type == Strings.decode("", "")) {
                    if (isPreCache) {
                        AdSdk.callBack
                            ?.onRewardVideoFinish(AdInfoFactory.toAdType(type))
                    } else {
                        AdSdk.callBack
                            ?.onRewardVideoClose(AdInfoFactory.toAdType(type))
                    }
                    AdSdk.postDismissLoading()
                } else if (type == Strings.decode("", "")) {
                    AdSdk.callBack
                        ?.onInterstitialClose(AdInfoFactory.toAdType(type))
                    AdSdk.postDismissLoading()
                }

            }
        }
        )
    }

    /**
     * Each event creates a new scope that nothing here cancels. The 300 ms wait comes before the
     * increment, and the count is saved before checkAndShow reads it, so the first foreground sees
     * a count of 1.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun onMoveToForeground() {
        AnalyticsTracker.trackEventWithDefaults(EventType.START)
        CoroutineScope(Dispatchers.Main)
            .launch(Dispatchers.Main) {
                delay(300)
                // 累计次数
                var startCount = EventTracker.getInstance()
                    .getCount(Strings.decode("", "")) + 1
                SdkLogger.log(Strings.decode("", "") + startCount)
                EventTracker.getInstance().setCount(startCount, Strings.decode("", ""))
                checkAndShow()
            }
    }

    /**
     * Checks run in a fixed order: disable switch, display block, suppression, config presence,
     * enable flag, delay, frequency, total cap, then attribution mode.
     */
    fun checkAndShow() {
        if (AdSdk.isSplashAdDisabled()) {
            SdkLogger.log(Strings.decode("", ""))
            AnalyticsTracker.trackEventWithDefaults(
                EventType.SKIP,
                intValue = 999999,
                text = Strings.decode("", "")
            )
            return
        }

        if (loadingBlocked) {
            SdkLogger.log(Strings.decode("", ""))
            AnalyticsTracker.trackEventWithDefaults(
                EventType.SKIP,
                intValue = 999999,
                text = Strings.decode("", "")
            )
            return
        }

        if (suppressed) {
            SdkLogger.log(Strings.decode("", ""))
            AnalyticsTracker.trackEventWithDefaults(
                EventType.SKIP,
                intValue = 999999,
                text = Strings.decode("", "")
            )
            return
        }

        // 累计次数
        var startCount = EventTracker.getInstance().getCount(Strings.decode("", ""))

        val seq = RemoteConfigManager.getOpenScreenAppIds()

        waitingForInit = false
        // With fewer than four entries, nothing is loaded; the flag and the timestamp let a caller
        // retry later.
        if (seq == null || seq.size < 4) {
            waitingForInit = true
            lastStartTime = System.currentTimeMillis()
            SdkLogger.log(Strings.decode("", ""))
            return
        }

        SdkLogger.log(Strings.decode("", "") + seq)

        // Each entry is cast to Number, so an entry that is not a number throws
        // ClassCastException.
        val enable = (seq[0] as Number).toInt()
        val delay = (seq[1] as Number).toInt()
        val frequency = (seq[2] as Number).toInt()
        val total = (seq[3] as Number).toInt()
        // The fifth entry is optional; its default of 0 means the ad is shown without checking
        // attribution.
        val appliesToMainOnly = if (seq.size >= 5) (seq[4] as Number).toInt() else 0

        if (enable == 0) {
            SdkLogger.log(Strings.decode("", ""))
            AnalyticsTracker.trackEventWithDefaults(
                EventType.SKIP,
                intValue = 999999,
                text = Strings.decode("", "")
            )
            return
        }

        // 延迟判断
        if (delay != 0 && startCount < (delay + 1)) {
            SdkLogger.log(Strings.decode("", "") + delay + Strings.decode("", "") + startCount)
            loadSplash()
            return
        }

        // The ad shows only when i is a multiple of frequency + 1. With delay 2 and frequency 1,
        // count 3 gives i = 0 and shows, count 4 gives i = 1 and preloads, and count 5 gives i = 2
        // and shows.
        if (frequency != 0) {
            val i = startCount - delay - 1
            if (i % (frequency + 1) != 0) {
                SdkLogger.log(Strings.decode("", "") + frequency + Strings.decode("", "") + i % (frequency + 1))
                loadSplash()
                return
            }
        }

        // The cap applies only when frequency is nonzero and counts shows recorded by onShown.
        // With total 5 and five shows, the call returns without even preloading.
        if (frequency != 0) {
            val i = EventTracker.getInstance().getCount(EventTracker.countKey)
            if (i >= total) {
                SdkLogger.log(Strings.decode("", "") + total + Strings.decode("", "") + i)
                return
            }
        }

        SdkLogger.log(Strings.decode("", ""))

        if (appliesToMainOnly == 0) {
            SdkLogger.log(Strings.decode("", ""))
            showSplash(false, scene = Strings.decode("", ""))
        } else {
            // Once attribution exists, one decoded campaign value shows the ad. Any other value
            // writes a stored entry, updating it if present and inserting it otherwise, and
            // nothing is shown or loaded.
            if (Adjust.getAttribution() != null) {
                pendingAttribution = false
                val campaign = AdSdk.getAdjustCampaign()
                if (Strings.decode("", "") == campaign) {
                    SdkLogger.log(Strings.decode("", ""))
                    showSplash(false, scene = Strings.decode("", ""))
                } else {
                    SdkLogger.log(Strings.decode("", "") + campaign + Strings.decode("", ""))
                    if (AdStorage.contains(Strings.decode("", ""))) {
                        SdkLogger.log(Strings.decode("", ""))
                        AdStorage.update(Strings.decode("", ""), Strings.decode("", ""))
                    } else {
                        SdkLogger.log(Strings.decode("", ""))
                        AdStorage.insert(Strings.decode("", ""), Strings.decode("", ""))
                    }
                }
            } else {
                // With no attribution yet, nothing is shown or preloaded, and the flag records
                // that the check should run again.
                pendingAttribution = true
                SdkLogger.log(Strings.decode("", ""))
            }
        }
    }
}
