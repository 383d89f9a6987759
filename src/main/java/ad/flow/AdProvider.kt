/*
 * Defines the contract for one ad network adapter: lifecycle hooks, an enabled check, a factory
 * for each ad format and initialization with an activity and app id. resolveAd turns a code into
 * either a new ad instance or a lifecycle action.
 */
package ad.flow

import android.app.Activity
import text.Strings

abstract class AdProvider {
    abstract fun pause()
    abstract fun resume()
    abstract fun destroy()

    abstract fun isEnabled(): Boolean
    abstract fun createBannerAd(): AdInstance?
    abstract fun createRewardAd(): AdInstance?
    abstract fun createInterstitialAd(): AdInstance?
    abstract fun initialize(activity: Activity, appId: String)

    /**
     * Of the six decoded codes, three create an instance, and three run pause, resume or destroy
     * and return null, as does any unknown code, so a null result does not by itself mean failure.
     */
    fun resolveAd(code: String): AdInstance? {
        return when (code) {
            Strings.decode("", "") -> createInterstitialAd()
            Strings.decode("", "") -> {
                pause()
                null
            }
            Strings.decode("", "") -> createRewardAd()
            Strings.decode("", "") -> {
                resume()
                null
            }
            Strings.decode("", "") -> createBannerAd()
            Strings.decode("", "") -> {
                destroy()
                null
            }
            else -> null
        }
    }
}
