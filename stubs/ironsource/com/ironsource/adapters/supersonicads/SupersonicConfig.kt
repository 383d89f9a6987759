// Stand-in for the IronSource SDK's SupersonicConfig, written for this project; not the vendor's code.
// Client-side callbacks concern the offerwall, which the stand-in has none of.
package com.ironsource.adapters.supersonicads

object SupersonicConfig {
    fun getConfigObj() = this

    fun setClientSideCallbacks(enabled: Boolean) {}
}
