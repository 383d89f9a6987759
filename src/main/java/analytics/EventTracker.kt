package analytics

import ad.manager.AdSdk
import android.content.Context
import android.content.SharedPreferences
import text.Strings

/**
 * The SDK's counters and flags, kept in one SharedPreferences.
 * Counts, floats and flags each have their own key space, so values of different types never meet under one key.
 */
class EventTracker private constructor() {
    val prefs: SharedPreferences
        get() = AdSdk.application!!.getSharedPreferences("wsdk_event_tracker", Context.MODE_PRIVATE)

    fun getCount(key: String): Int = prefs.getInt("count:$key", 0)

    fun setCount(value: Int, key: String) = prefs.edit().putInt("count:$key", value).apply()

    fun getFloat(key: String): Float = prefs.getFloat("float:$key", 0f)

    fun setFloat(value: Float, key: String) = prefs.edit().putFloat("float:$key", value).apply()

    fun putBoolean(value: Boolean, key: String) = prefs.edit().putBoolean("flag:$key", value).apply()

    fun putString(key: String, value: String?) = prefs.edit().putString(key, value).apply()

    fun track(flag: Boolean, key: String) = putBoolean(flag, key)

    fun isTracked(key: String): Boolean = prefs.getBoolean("flag:$key", false)

    companion object {
        val countKey = Strings.decode("", "")
        val primaryKey = Strings.decode("", "")
        val secondaryKey = Strings.decode("", "")

        private val instance = EventTracker()

        @JvmStatic
        fun getInstance(): EventTracker = instance
    }
}
