package ad.manager

import text.Strings

object AdInfoFactory {
    // The ad-type code handed to WCommercialSDKCallBack: 1 reward, 2 interstitial.
    @JvmStatic
    fun toAdType(type: String?): Int = when (type) {
        Strings.decode("", "") -> 1
        Strings.decode("", "") -> 2
        else -> 0
    }
}
