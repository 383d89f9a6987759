/*
 * Gets a Vibrator suited to the API level on every call, then starts a single timed vibration,
 * plays a pattern, or cancels.
 */
package analytics

import android.app.Application
import android.os.Build
import android.os.Vibrator
import android.os.VibratorManager
import text.Strings

/**
 * Helper to handle device vibration.
 */
object VibratorHelper {
    fun vibrate(application: Application, duration: Long) {
        getVibrator(application).vibrate(duration)
    }

    /**
     * repeat is the index in pattern to loop from, and -1 plays the pattern once.
     */
    fun vibratePattern(application: Application, pattern: LongArray, repeat: Int) {
        getVibrator(application).vibrate(pattern, repeat)
    }

    fun cancel(application: Application) {
        val vibrator = getVibrator(application)
        // Only cancel catches exceptions, so errors from the vibrate calls reach the caller.
        try {
            vibrator.cancel()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun getVibrator(application: Application): Vibrator {
        // On API 31 and above the vibrator comes from VibratorManager.defaultVibrator, and older
        // levels cast the service directly.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            (application.getSystemService(Strings.decode("", "")) as VibratorManager).defaultVibrator
        } else {
            application.getSystemService(Strings.decode("", "")) as Vibrator
        }
    }
}
