/*
 * Stores string values in the private SharedPreferences file wsdk_ad_storage. Before
 * AdSdk.application is set, every write does nothing and contains returns false. update behaves
 * the same as insert.
 */
package ad.manager

import android.content.Context

/**
 * A small persistent key-value store.
 */
object AdStorage {
    private val prefs get() = AdSdk.application?.getSharedPreferences("wsdk_ad_storage", Context.MODE_PRIVATE)

    fun contains(key: String): Boolean = prefs?.contains(key) == true

    fun insert(key: String, value: String) {
        prefs?.edit()?.putString(key, value)?.apply()
    }

    fun update(key: String, value: String) = insert(key, value)

    fun clear() {
        prefs?.edit()?.clear()?.apply()
    }
}
