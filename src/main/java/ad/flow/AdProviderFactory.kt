/*
 * Maps a network name to the IronSourceAdapter or AdMobProvider instance, used as is without
 * construction, and returns null for any other name.
 */
package ad.flow

import admob.AdMobProvider
import ads2.IronSourceAdapter
import text.Strings

class AdProviderFactory {
    fun resolveProvider(adNetwork: String): AdProvider? {
        if (adNetwork == Strings.decode("", "")) {
            return IronSourceAdapter
        }
        if (adNetwork == Strings.decode("", "")) {
            return AdMobProvider
        }
        return null
    }
}
