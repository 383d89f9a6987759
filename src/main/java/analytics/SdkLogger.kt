/*
 * Sends SDK debug messages to Logcat under defaultTag, or under a given tag. This happens only
 * when AdSdk.debugMode is set or RemoteConfigManager.getAdMaxCount() returns exactly 1, and null
 * messages are dropped.
 */
package analytics

import android.util.Log
import ad.manager.AdSdk
import app.config.RemoteConfigManager
import text.Strings

/**
 * Utility logger to control SDK-wide debug logging.
 */
object SdkLogger {
    val defaultTag = Strings.decode("", "")

    fun log(message: String?) = logWithTag(defaultTag, message)

    fun logWithTag(tag: String, message: String?) {
        if (AdSdk.debugMode || RemoteConfigManager.getAdMaxCount() == 1) {
            if (message != null) {
                Log.d(tag, message, null)
            }
        }
    }
}
