/*
 * Holds the load and show state for one placement and drives it. loadAd reads the network from
 * config, resolves an AdInstance through the AdSdk adapters and loads it with an AdEventRelay
 * wired back to this controller. showAd shows at once if the ad is ready, or otherwise records a
 * pending request and starts a ten-second TimeoutTimer. The relay and the timer both write the
 * public fields showRequested, timedOut, retryCount and currentAd, and a pending request ends at
 * whichever comes first: onReady showing the ad, a load failure, or the timer firing.
 */
package ad.flow

import android.os.CountDownTimer
import ad.manager.AdSdk
import ad.manager.CommercialEventListener
import analytics.MainThread
import analytics.SdkLogger
import com.example.ad_lib.ad.SplashManager
import com.example.ad_lib.sdk.bean.AdConfigBean
import text.Strings

class SplashAdController(
    @JvmField val placement: String,
    @JvmField var adCode: String,
    @JvmField val config: AdConfigBean?
) {
    @JvmField var currentAd: AdInstance? = null
    /**
     * Kept as a Double because AdEventRelay uses it directly as the exponent in Math.pow.
     */
    @JvmField var retryCount: Double = 0.0
    /**
     * Set by loadAd with sync and by showAd on an ad that is not ready; cleared when a ready ad is
     * shown, on a load failure and on timeout.
     */
    @JvmField var showRequested = false
    @JvmField var callback: AdCallback? = null
    @JvmField var timeoutTimer: TimeoutTimer? = null
    /**
     * While set, onReady stores the ad but does not show it; scheduleTimeout clears it only when
     * it starts a new timer.
     */
    @JvmField var timedOut = false

    /**
     * With sync true this means load and show: failures are reported through onShowFailed rather
     * than onLoadFailed, and a timeout is scheduled.
     */
    fun loadAd(listener: CommercialEventListener, sync: Boolean) {
        showRequested = sync
        callback = listener
        val adNetwork = config?.business
        // With no config or no network name, the failure is reported and currentAd is left
        // unchanged.
        if (adNetwork == null) {
            if (sync) {
                listener.onShowFailed(999999, Strings.decode("", ""), adCode)
            } else {
                listener.onLoadFailed(999999, Strings.decode("", ""))
            }
            SdkLogger.log(Strings.decode("", ""))
            return
        }

        val position = config?.adPosition

        // Adapters are looked up by network name; an unregistered name fails the same way, with
        // the name appended to the message.
        val provider = AdSdk.getAdapters()[adNetwork]
        if (provider == null) {
            if (sync) {
                listener.onShowFailed(999999, Strings.decode("", "") + adNetwork, adCode)
            } else {
                listener.onLoadFailed(999999, Strings.decode("", "") + adNetwork)
            }
            SdkLogger.log(Strings.decode("", "") + adNetwork)
            return
        }

        // resolveAd returns null for lifecycle codes and unknown placements; load is then skipped
        // and no callback follows, so with sync only the timeout ends the request.
        currentAd = provider.resolveAd(placement)
        val relay = AdEventRelay(adNetwork, this, listener)
        if (sync) {
            scheduleTimeout()
        }
        // config.adPosition must be non-null on this path, since position!! throws otherwise.
        currentAd?.load(position!!, relay)
    }

    fun showAd(code: String) {
        adCode = code
        if (isAdReady()) {
            showRequested = false
            timeoutTimer?.cancel()
            currentAd?.showWithCode(code)
        } else {
            // scheduleTimeout only posts its work, so when showAd runs on the main thread the
            // posted check runs after the next line has already set showRequested, and the timer
            // starts.
            scheduleTimeout()
            showRequested = true
            currentAd?.display()
        }
    }

    fun isAdReady(): Boolean = currentAd?.isReady() == true

    fun markTimedOut() {
        timedOut = true
    }

    fun scheduleTimeout() {
        // The check runs when the posted block executes, so a request that was fulfilled or failed
        // before then starts no timer; a new request resets timedOut and replaces any running
        // timer.
        MainThread.post {
            if (!showRequested) return@post
            timedOut = false
            timeoutTimer?.cancel()
            val timer = TimeoutTimer(this)
            timeoutTimer = timer
            timer.start()
        }
    }

    // Fails a pending show request when no ad arrives within ten seconds.
    class TimeoutTimer(private val controller: SplashAdController) : CountDownTimer(10000L, 1000L) {
        override fun onTick(millisUntilFinished: Long) {}

        /**
         * Clearing showRequested and setting timedOut before reporting means a later onReady keeps
         * the ad without showing it; for one ad code the timer also shows the splash screen.
         */
        override fun onFinish() {
            controller.showRequested = false
            controller.markTimedOut()
            controller.callback?.onShowFailed(999999, Strings.decode("", ""), controller.adCode)
            AdSdk.postDismissLoading()
            if (controller.adCode == Strings.decode("", "")) {
                val tag = Strings.decode("", "")
                SplashManager.showSplash(true, tag)
            }
        }
    }
}
