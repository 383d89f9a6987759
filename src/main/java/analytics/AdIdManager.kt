/*
 * Looks up the device advertising ID on a background IO coroutine, caches it in memory, saves
 * non-empty values through EventTracker, and then calls AnalyticsTracker.loginUser.
 * loadAdvertisingId returns the cached value and falls back to a stored preference when it is null
 * or empty. It can therefore return an earlier saved ID before initialize finishes, or null if
 * nothing was ever stored. A failed lookup is logged and changes nothing.
 */
package analytics

import android.app.Application
import text.Strings
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.google.android.gms.common.GooglePlayServicesNotAvailableException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.io.IOException

/**
 * Manages the retrieval and tracking of the Advertising ID (GAID).
 */
object AdIdManager {
    /**
     * Null until a lookup succeeds or loadAdvertisingId fills it from preferences.
     */
    var advertisingId: String? = null

    fun loadAdvertisingId(): String? {
        // An empty ID counts as missing here, just like null, and triggers the preference read.
        if (advertisingId.isNullOrEmpty()) {
            advertisingId = EventTracker.getInstance().prefs.getString(Strings.decode("", ""), null)
        }
        return advertisingId
    }

    fun initialize(application: Application) {
        // getAdvertisingIdInfo blocks, so it runs off the main thread.
        CoroutineScope(Dispatchers.IO).launch(Dispatchers.IO) {
            // Every catch branch yields null, which skips the let block below.
            val adInfo = try {
                AdvertisingIdClient.getAdvertisingIdInfo(application)
            } catch (e: IOException) {
                SdkLogger.log(Strings.decode("", ""))
                null
            } catch (e: GooglePlayServicesNotAvailableException) {
                SdkLogger.log(Strings.decode("", ""))
                null
            } catch (e: Exception) {
                SdkLogger.log(Strings.decode("", "") + e)
                null
            }

            adInfo?.let {
                advertisingId = it.id
                SdkLogger.log(Strings.decode("", "") + advertisingId + Strings.decode("", ""))
                // Only non-empty IDs are saved, but loginUser still runs whenever lookup info came
                // back.
                if (advertisingId?.isEmpty() == false) {
                    EventTracker.getInstance().putString(Strings.decode("", ""), advertisingId)
                }
                AnalyticsTracker.loginUser()
            }
        }
    }
}
