/*
 * Relays callbacks from one ad instance to a listener while keeping the shared SplashAdController
 * state in step. Each callback logs the ad type, placement and current ad id, then forwards to the
 * listener, passing controller.adCode in place of any adCode argument the instance supplied. Load
 * results drive retries and deferred shows: a failure ends any pending show request and schedules
 * a delayed display() retry, while readiness resets the retry count, stores the instance and shows
 * it if a request is still pending and has not timed out. Shown and closed events also update
 * EventTracker counts and toggle SplashManager suppression for certain placements.
 */
package ad.flow

import ad.manager.AdInfoFactory
import ad.manager.AdSdk
import ad.manager.CommercialEventListener
import analytics.AnalyticsTracker
import analytics.EventTracker
import analytics.EventType
import analytics.MainThread
import analytics.SdkLogger
import com.example.ad_lib.ad.SplashManager
import java.util.concurrent.TimeUnit
import text.Strings

class AdEventRelay(
    private val adType: String,
    private val controller: SplashAdController,
    listener: CommercialEventListener?
) : AdCallback {

    /**
     * This assignment compiles only because CommercialEventListener is an AdCallback subtype; when
     * the listener is null, every forward below is skipped while logging and controller updates
     * still happen.
     */
    private val callback: AdCallback? = listener

    override fun onClicked(adCode: String?) {
        val message = adType + " " + controller.placement + " " + controller.currentAd?.adId + Strings.decode("", "")
        SdkLogger.logWithTag(SdkLogger.defaultTag, message)
        // Forwards the code set by the latest showAd rather than the argument, so the listener
        // always sees the controller's current code.
        callback?.onClicked(controller.adCode)
    }

    override fun onLoading() {
        val message = adType + " " + controller.placement + " " + controller.currentAd?.adId + Strings.decode("", "")
        SdkLogger.logWithTag(SdkLogger.defaultTag, message)
        callback?.onLoading()
    }

    override fun onComplete(adCode: String?) {
        val message = adType + " " + controller.placement + " " + controller.currentAd?.adId + Strings.decode("", "")
        SdkLogger.logWithTag(SdkLogger.defaultTag, message)
        callback?.onComplete(controller.adCode)
    }

    override fun onLoadFailed(code: Int?, message: String?, extra: Float?) {
        SdkLogger.log(
            adType + " " + controller.placement + " " +
                controller.currentAd?.adId +
                Strings.decode("", "") + code + Strings.decode("", "") + message
        )

        // A load failure while a show is pending means that show cannot happen: the SDK-level
        // failure callback matching controller.adCode is told, postDismissLoading runs, and
        // showRequested is cleared so a later onReady will not show the ad.
        if (controller.showRequested) {
            when (controller.adCode) {
                Strings.decode("", "") -> {
                    AdSdk.callBack?.onRewardVideoShowFail(
                        message,
                        AdInfoFactory.toAdType(controller.placement)
                    )
                    AdSdk.postDismissLoading()
                    AnalyticsTracker.trackEventVariant(EventType.FAIL, 0.0f, 999999, message)
                }

                Strings.decode("", "") -> {
                    AdSdk.callBack?.onInterstitialShowFail(
                        message,
                        AdInfoFactory.toAdType(controller.placement)
                    )
                    AdSdk.postDismissLoading()
                    AnalyticsTracker.trackTypedEvent(EventType.FAIL, 0.0f, 999999, message)
                }

                Strings.decode("", "") -> {
                    AdSdk.callBack?.onBannerShowFail(message)
                    AdSdk.postDismissLoading()
                }
            }
            controller.showRequested = false
        }

        // Retries run for every placement except the one decoded value compared here.
        if (Strings.decode("", "") != controller.placement) {
            // Worked example: the first failure takes retryCount from 0 to 1, so the delay is 2^1
            // = 2 s = 2000 ms; from the sixth failure on the exponent stays at 6, giving 64000 ms,
            // although retryCount keeps counting up.
            controller.retryCount = controller.retryCount + 1.0
            // Exponential backoff: 2^n seconds, capped at 2^6
            val delay = TimeUnit.SECONDS.toMillis(
                Math.pow(2.0, Math.min(6.0, controller.retryCount)).toLong()
            )

            SdkLogger.log(
                adType + " " + controller.placement + " " +
                    controller.currentAd?.adId +
                    Strings.decode("", "") + controller.retryCount + Strings.decode("", "") + delay + " "
            )
            // The retry calls display() on whichever ad is current when the delay expires, which
            // onReady may have replaced in the meantime.
            MainThread.handler.postDelayed({ controller.currentAd?.display() }, delay)
        }

        // Cancelling here stops TimeoutTimer.onFinish from also reporting a show failure for the
        // same request.
        controller.timeoutTimer?.cancel()
        callback?.onLoadFailed(code, message)
    }

    override fun onReady(instance: AdInstance?, price: Float?) {
        SdkLogger.logWithTag(
            SdkLogger.defaultTag,
            adType + " " + controller.placement + " " +
                controller.currentAd?.adId +
                Strings.decode("", "") + price + Strings.decode("", "")
        )

        // A success resets the backoff, so the next failure waits 2 s again.
        controller.retryCount = 0.0
        // The ready instance becomes currentAd, which later shows, retries and log lines use.
        controller.currentAd = instance
        callback?.onReady(instance, price)

        // A show requested earlier, by showAd or by loadAd with sync, is fulfilled now unless
        // TimeoutTimer has already fired and reported failure; showAd checks readiness again
        // before showing.
        if (controller.showRequested && !controller.timedOut) {
            controller.showAd(controller.adCode)
        }
    }

    override fun onShown(adCode: String?) {
        SdkLogger.log(
            adType + " " + controller.placement + " " +
                controller.currentAd?.adId + Strings.decode("", "")
        )
        callback?.onShown(controller.adCode)
        // Each show for either of two ad codes does a read, increment and write of the count
        // stored under EventTracker.primaryKey or secondaryKey respectively.
        if (Strings.decode("", "") == controller.adCode) {
            val tracker = EventTracker.getInstance()
            val key = EventTracker.primaryKey
            val value = tracker.getCount(key) + 1
            EventTracker.getInstance().setCount(value, key)
            SdkLogger.log(Strings.decode("", "") + value)
        } else if (Strings.decode("", "") == controller.adCode) {
            val tracker = EventTracker.getInstance()
            val key = EventTracker.secondaryKey
            val value = tracker.getCount(key) + 1
            EventTracker.getInstance().setCount(value, key)
            SdkLogger.log(Strings.decode("", "") + value)
        }

        // For two placements a shown ad also runs postDismissLoading and suppresses SplashManager;
        // onClosed clears that flag for the placements it checks.
        if (Strings.decode("", "") == controller.placement ||
            Strings.decode("", "") == controller.placement
        ) {
            AdSdk.postDismissLoading()
            SplashManager.setSuppressed(true)
        }
    }

    /**
     * After a show failure the timeout is cancelled and display() is called on the current ad; the
     * listener receives only the ad code, while code and message appear only in the log.
     */
    override fun onShowFailed(code: Int?, message: String?, extra: String?) {
        SdkLogger.logWithTag(
            SdkLogger.defaultTag,
            adType + " " + controller.placement + " " +
                controller.currentAd?.adId + Strings.decode("", "") + code + Strings.decode("", "") + message
        )
        controller.timeoutTimer?.cancel()
        controller.currentAd?.display()
        callback?.onShowFailed(adType = controller.adCode)
    }

    override fun onClosed(skipped: Boolean, adCode: String?) {
        SdkLogger.log(
            adType + " " + controller.placement + " " +
                controller.currentAd?.adId + Strings.decode("", "")
        )
        // Closing cancels the timeout and calls display() on the current ad before the listener is
        // told.
        controller.timeoutTimer?.cancel()
        controller.currentAd?.display()
        callback?.onClosed(skipped, controller.adCode)
        if (Strings.decode("", "") == controller.placement || Strings.decode("", "") == controller.placement) {
            SplashManager.setSuppressed(false)
        }
    }
}
