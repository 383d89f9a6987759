// Stand-in for the Google Play services advertising-id client, written for this project; not the vendor's code.
// The id is made once per app install and kept in the app's SharedPreferences.
package com.google.android.gms.ads.identifier

import android.content.Context
import java.util.UUID

object AdvertisingIdClient {
    class Info(val id: String)

    @Synchronized
    fun getAdvertisingIdInfo(context: Context): Info {
        val prefs = context.getSharedPreferences("gms_advertising_id", Context.MODE_PRIVATE)
        val id = prefs.getString("id", null) ?: UUID.randomUUID().toString().also { prefs.edit().putString("id", it).commit() }
        return Info(id)
    }
}
