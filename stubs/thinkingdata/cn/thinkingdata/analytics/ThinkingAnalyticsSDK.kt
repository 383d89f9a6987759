// Stand-in for the ThinkingData analytics SDK, written for this project (not the vendor's code).
package cn.thinkingdata.analytics

import android.util.Log
import org.json.JSONObject
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.CopyOnWriteArrayList

class ThinkingAnalyticsSDK internal constructor(val config: TDConfig) {
    // type is "track", "user_set" or "user_setOnce"; eventName is null for user properties.
    class Record(val type: String, val eventName: String?, val properties: JSONObject, val accountId: String?, val time: Date)

    /**
     * Records stay in this in-memory list and are never sent to the config's server URL, unlike
     * the real SDK, which uploads them.
     */
    private val log = CopyOnWriteArrayList<Record>()
    val records: List<Record> get() = log.toList()
    var accountId: String? = null
        internal set

    fun track(eventName: String, properties: JSONObject) {
        val merged = TDAnalytics.dynamicSuperProperties?.getDynamicSuperProperties()?.let { JSONObject(it.toString()) } ?: JSONObject()
        properties.keys().forEach { merged.put(it, properties.get(it)) }
        add("track", eventName, merged)
    }

    fun user_set(properties: JSONObject) = add("user_set", null, JSONObject(properties.toString()))

    fun user_setOnce(properties: JSONObject) = add("user_setOnce", null, JSONObject(properties.toString()))

    fun getTimeString(date: Date): String =
        SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).apply { timeZone = config.timeZone }.format(date)

    private fun add(type: String, eventName: String?, properties: JSONObject) {
        val record = Record(type, eventName, properties, accountId, Date(System.currentTimeMillis() + TDAnalytics.timeOffset))
        log += record
        if (TDAnalytics.logEnabled) Log.d("ThinkingAnalytics", "$type $eventName ${getTimeString(record.time)} $properties")
    }
}
