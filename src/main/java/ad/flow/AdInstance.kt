/*
 * Provides the base for one loadable ad: subclasses implement loading, showing, display and
 * readiness, while this class holds the ad's state, id and callback. startTimerAsync restarts a
 * one-minute ExpiryTimer on the main thread, and when it finishes it returns an instance still in
 * LOADING to IDLE.
 */
package ad.flow

import android.os.CountDownTimer
import analytics.MainThread
import analytics.SdkLogger
import text.Strings
import kotlin.math.roundToInt

abstract class AdInstance {
    var elapsedTime: Long = 0L
    var callback: AdCallback? = null
    var adId: String? = null
    private var timer: ExpiryTimer? = null
    /**
     * Starts at IDLE; within this class only ExpiryTimer changes it, and only from LOADING back to
     * IDLE.
     */
    var state: AdState = AdState.IDLE

    abstract fun load(position: String?, callback: AdCallback?)
    abstract fun showWithCode(adCode: String)
    abstract fun display()
    abstract fun isReady(): Boolean

    // Resets a loading state that has not finished within one minute.
    class ExpiryTimer(private val instance: AdInstance) : CountDownTimer(60000L, 1000L) {
        override fun onTick(millisUntilFinished: Long) {}

        override fun onFinish() {
            if (instance.state == AdState.LOADING) {
                val tag = Strings.decode("", "")
                SdkLogger.logWithTag(SdkLogger.defaultTag, tag)
                instance.state = AdState.IDLE
            }
        }
    }

    /**
     * Cancelling any previous timer before starting a new one means each call gives a fresh full
     * 60 s and leaves one ExpiryTimer counting down per instance.
     */
    fun startTimerAsync() {
        MainThread.post {
            timer?.cancel()
            val newTimer = ExpiryTimer(this)
            timer = newTimer
            newTimer.start()
        }
    }

    fun cancelTimer() {
        timer?.cancel()
    }

    companion object {
        // Converts milliseconds to seconds, rounded to two decimals; negative values count as zero.
        @JvmStatic
        fun millisToSeconds(durationMs: Long): Float {
            // Worked example: 1234 ms gives 1.234 s, times 100 is 123.4, rounded to 123, giving
            // 1.23; -5 ms is clamped to 0 and gives 0.0.
            val duration = if (durationMs < 0L) 0L else durationMs
            val seconds = duration.toFloat() / 1000.0f
            return (seconds * 100.0f).roundToInt() / 100.0f
        }
    }
}
