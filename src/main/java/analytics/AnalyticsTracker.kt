/*
 * Wraps the ThinkingData analytics SDK behind a singleton that builds JSON property objects and
 * sends them as events or one-time user properties. Every tracking method first checks the shared
 * enabled flag, which init sets from the supplied config, and then reaches the SDK through getSdk,
 * which can initialise it lazily from AdSdk's stored config. init must succeed before events are
 * sent: it turns tracking on, sets up the SDK instance, logs the user in and registers a time-zone
 * property source. Several methods choose their payload by EventType ordinal, so they depend on
 * the enum's declaration order.
 */
package analytics

import android.app.Application
import android.text.TextUtils

import ad.manager.AdSdk

import app.config.RemoteConfigManager

import cn.thinkingdata.analytics.TDAnalytics
import cn.thinkingdata.analytics.TDConfig
import cn.thinkingdata.analytics.ThinkingAnalyticsSDK

import purchase.PurchaseManager

import text.Strings

import java.util.Date
import java.util.TimeZone

import org.json.JSONException
import org.json.JSONObject

object AnalyticsTracker {
    /**
     * Set to true only by init when the config has both an app id and a server URL; while false,
     * every tracking method returns before building properties.
     */
    @JvmField
    var enabled = false
    /**
     * The SDK instance that init looks up after TDAnalytics.init; getSdk hands it out only while
     * enabled is true.
     */
    @JvmField
    var sdk: ThinkingAnalyticsSDK? = null
    /**
     * Baseline in epoch milliseconds for trackElapsed; it stays 0 until setStartTime is called.
     */
    @JvmField
    var startTime =0L
    fun setStartTime(startTime:Long){
        this.startTime = startTime
    }
    /**
     * Sends the elapsed time as now minus startTime, so startTime 1000 and a clock of 4500 give
     * 3500; if setStartTime was never called the value is milliseconds since the epoch.
     */
    fun trackElapsed(eventName: String) {
        if (!enabled) return
        val properties = JSONObject().apply {
            try {
                put(Strings.decode("", ""), eventName)
                put(Strings.decode("", ""), System.currentTimeMillis() - startTime)
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }
        getSdk()?.track(Strings.decode("", ""), properties)
    }

    /**
     * Formats a date through the SDK, or returns an empty string when getSdk yields nothing;
     * unlike the tracking methods it does not check enabled first.
     */
    fun getTimeString(date: Date): String {
        return getSdk()?.getTimeString(date) ?: ""
    }

    fun trackValueEvent(value: Double, count: Int, eventName: String, currency: String) {
        if (!enabled) return
        // A JSONException inside apply is caught there, so the event is still sent with whatever
        // keys were added before the failure.
        val properties = JSONObject().apply {
            try {
                put(Strings.decode("", ""), count)
                put(Strings.decode("", ""), eventName)
                // org.json rejects NaN and infinite numbers, so a NaN value throws here, currency
                // is never added, and the event goes out with only count and eventName.
                put(Strings.decode("", ""), value)
                put(Strings.decode("", ""), currency)
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }
        getSdk()?.track(Strings.decode("", ""), properties)
    }

    /**
     * Shares the ordinal dispatch of trackEventWithExtras but with defaults, so callers can pass
     * only the event type; the extraInt default of 4 is used only by ordinal 5.
     */
    fun trackEventWithDefaults(
        eventType: EventType,
        floatValue: Float? = 0f,
        intValue: Int? = 0,
        text: String? = Strings.decode("", ""),
        extraInt: Int? = 4
    ) {
        if (!enabled) return
        val properties = JSONObject()
        // The puts and the track call share one try, so a JSONException from a put skips sending
        // that event entirely, unlike the apply-style methods.
        try {
            // Branches follow the declaration order of EventType.
            when (eventType.ordinal) {
                0 -> getSdk()?.track(Strings.decode("", ""), properties)
                1 -> {
                    // A null argument passed to put removes the key instead of storing it, so the
                    // event is sent without that field; an ordinal with no branch here sends
                    // nothing.
                    properties.put(Strings.decode("", ""), intValue)
                    properties.put(Strings.decode("", ""), text)
                    getSdk()?.track(Strings.decode("", ""), properties)
                }

                2 -> {
                    properties.put(Strings.decode("", ""), floatValue)
                    getSdk()?.track(Strings.decode("", ""), properties)
                }

                3 -> {
                    properties.put(Strings.decode("", ""), floatValue)
                    getSdk()?.track(Strings.decode("", ""), properties)
                }

                4 -> getSdk()?.track(Strings.decode("", ""), properties)
                5 -> {
                    properties.put(Strings.decode("", ""), extraInt)
                    getSdk()?.track(Strings.decode("", ""), properties)
                }

                6 -> {
                    properties.put(Strings.decode("", ""), intValue)
                    properties.put(Strings.decode("", ""), text)
                    getSdk()?.track(Strings.decode("", ""), properties)
                }

                7 -> getSdk()?.track(Strings.decode("", ""), properties)
                8 -> getSdk()?.track(Strings.decode("", ""), properties)
                9 -> getSdk()?.track(Strings.decode("", ""), properties)
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    /**
     * Sends count, amount and paymentMethod, and adds the product's entry from
     * PurchaseManager.productPrices as a float only when the map has productId.
     */
    fun trackEventWithMap(amount: Double, count: Int, productId: String, paymentMethod: String) {
        if (!enabled) return
        val properties = JSONObject().apply {
            try {
                put(Strings.decode("", ""), count)
                put(Strings.decode("", ""), amount)
                put(Strings.decode("", ""), paymentMethod)
                val priceMap = PurchaseManager.productPrices
                if (priceMap.containsKey(productId)) {
                    // If the entry exists but is null, the safe call yields null and the later put
                    // leaves the key out.
                    val currency = priceMap[productId]?.toFloat()
                    put(Strings.decode("", ""), currency)
                }
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }
        getSdk()?.track(Strings.decode("", ""), properties)
    }

    /**
     * Same branches as trackEventWithDefaults with every value required, although each may be
     * null; ordinals 7 to 9 send empty properties here.
     */
    fun trackEventWithExtras(
        eventType: EventType,
        value: Float?,
        count: Int?,
        label: String?,
        extra: Int?
    ) {
        if (!enabled) return
        val properties = JSONObject()

        try {
            when (eventType.ordinal) {
                0 -> {
                    getSdk()?.track(Strings.decode("", ""), properties)
                }

                1 -> {
                    properties.put(Strings.decode("", ""), count)
                    properties.put(Strings.decode("", ""), label)

                    getSdk()?.track(Strings.decode("", ""), properties)
                }

                2 -> {
                    properties.put(Strings.decode("", ""), value)
                    getSdk()?.track(Strings.decode("", ""), properties)
                }

                3 -> {
                    properties.put(Strings.decode("", ""), value)
                    getSdk()?.track(Strings.decode("", ""), properties)
                }

                4 -> {
                    getSdk()?.track(Strings.decode("", ""), properties)
                }

                5 -> {
                    properties.put(Strings.decode("", ""), extra)
                    getSdk()?.track(Strings.decode("", ""), properties)
                }

                6 -> {
                    properties.put(Strings.decode("", ""), count)
                    properties.put(Strings.decode("", ""), label)
                    getSdk()?.track(Strings.decode("", ""), properties)
                }

                7 -> {
                    getSdk()?.track(Strings.decode("", ""), properties)
                }

                8 -> {
                    getSdk()?.track(Strings.decode("", ""), properties)
                }

                9 -> {
                    getSdk()?.track(Strings.decode("", ""), properties)
                }
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    /**
     * Sends an event with no properties for ordinals 0, 5 and 9 only; every other event type is
     * silently ignored.
     */
    fun trackEventType(eventType: EventType) {
        if (!enabled) return
        val properties = JSONObject()
        try {
            when (eventType.ordinal) {
                0 -> getSdk()?.track(Strings.decode("", ""), properties)
                5 -> getSdk()?.track(Strings.decode("", ""), properties)
                9 -> getSdk()?.track(Strings.decode("", ""), properties)
                else -> {}
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    /**
     * With a usable config this turns tracking on and sets up the SDK before the follow-up calls;
     * without one it turns tracking off. AdSdk.initAdjust runs in both cases.
     */
    fun init(application: Application, config: com.example.ad_lib.sdk.bean.ThinkingConfig?) {
        if (config != null &&
            !TextUtils.isEmpty(config.app_id) &&
            !TextUtils.isEmpty(config.server_url)) {
            // Must be set before the calls below, because trackElapsed, updateLogSetting and
            // loginUser all return early while enabled is false.
            enabled = true
            val tDConfig = TDConfig.getInstance(
                application,
                config.app_id.trim(),
                config.server_url.trim()
            )
            tDConfig.setDefaultTimeZone(TimeZone.getTimeZone(Strings.decode("", "")))
            tDConfig.setMode(TDConfig.ModeEnum.NORMAL)
            TDAnalytics.init(tDConfig)
            // Takes the instance the SDK registered under this config's name; the calls that
            // follow reach it through getSdk.
            sdk = TDAnalytics.sInstances[tDConfig.getName()]
            SdkLogger.log(Strings.decode("", ""))
            // Runs after sdk is assigned, so the getSdk call inside trackElapsed returns the new
            // instance instead of trying to initialise again.
            trackElapsed(Strings.decode("", ""))
            updateLogSetting()
            // Passes the current device time to TDAnalytics.calibrateTime.
            TDAnalytics.calibrateTime(System.currentTimeMillis())
            loginUser()
            TDAnalytics.enableThirdPartySharing(4)
            AdSdk.initAdjust()
            // Registers getTimeZoneProperties as a callback, so the time-zone name is produced
            // when the SDK asks for it rather than fixed at init.
            TDAnalytics.setDynamicSuperProperties { getTimeZoneProperties() }
        } else {
            enabled = false
            SdkLogger.log(Strings.decode("", ""))
            AdSdk.initAdjust()
        }
    }

    /**
     * trackStringEvent, trackStringProperty, trackIntEvent and trackIntValue each wrap one
     * argument in a single-key object and send it as one event.
     */
    fun trackStringEvent(value: String) {
        if (!enabled) return
        val properties = JSONObject().apply {
            try {
                put(Strings.decode("", ""), value)
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }
        getSdk()?.track(Strings.decode("", ""), properties)
    }

    /**
     * Sends three string fields in one event; an empty property object is still sent if a put
     * fails.
     */
    fun trackTripleEvent(eventName: String, language: String, locale: String) {
        if (!enabled) return
        val properties = JSONObject().apply {
            try {
                put(Strings.decode("", ""), eventName)
                put(Strings.decode("", ""), language)
                put(Strings.decode("", ""), locale)
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }
        getSdk()?.track(Strings.decode("", ""), properties)
    }

    /**
     * Turns SDK logging on when AdSdk is in debug mode or the remote config's ad max count equals
     * 1, and off otherwise; calling it again reapplies the current values.
     */
    fun updateLogSetting() {
        if (!enabled) return
        val shouldEnableLog =
            AdSdk.debugMode || RemoteConfigManager.getAdMaxCount() == 1
        TDAnalytics.enableLog(shouldEnableLog)
    }

    fun getSdk(): ThinkingAnalyticsSDK? {
        // When no instance exists yet, this reads the stored config and runs init;
        // AdSdk.application must already be set, since the non-null assertion throws otherwise.
        sdk ?: AdSdk.loadConfig()?.thConfig?.let {
            init(AdSdk.application!!, it)
        }
        // Returns null while disabled, so a failed lazy init leaves every caller's safe-call track
        // as a no-op.
        return if (enabled) sdk else null
    }

    /**
     * Like trackEventWithExtras, except that ordinals 7, 8 and 9 also carry extra, which defaults
     * to 2.
     */
    fun trackTypedEvent(
        eventType: EventType,
        value: Float?,
        count: Int?,
        label: String?,
        extra: Int? = 2
    ) {
        if (!enabled) return
        val properties = JSONObject()
        try {
            when (eventType.ordinal) {
                0 -> getSdk()?.track(Strings.decode("", ""), properties)
                1 -> {
                    properties.put(Strings.decode("", ""), count)
                    properties.put(Strings.decode("", ""), label)
                    getSdk()?.track(Strings.decode("", ""), properties)
                }

                2 -> {
                    properties.put(Strings.decode("", ""), value)
                    getSdk()?.track(Strings.decode("", ""), properties)
                }

                3 -> {
                    properties.put(Strings.decode("", ""), value)
                    getSdk()?.track(Strings.decode("", ""), properties)
                }

                4 -> getSdk()?.track(Strings.decode("", ""), properties)
                5 -> {
                    properties.put(Strings.decode("", ""), extra)
                    getSdk()?.track(Strings.decode("", ""), properties)
                }

                6 -> {
                    properties.put(Strings.decode("", ""), count)
                    properties.put(Strings.decode("", ""), label)
                    getSdk()?.track(Strings.decode("", ""), properties)
                }

                7 -> {
                    properties.put(Strings.decode("", ""), extra)
                    getSdk()?.track(Strings.decode("", ""), properties)
                }

                8 -> {
                    properties.put(Strings.decode("", ""), extra)
                    getSdk()?.track(Strings.decode("", ""), properties)
                }

                9 -> {
                    properties.put(Strings.decode("", ""), extra)
                    getSdk()?.track(Strings.decode("", ""), properties)
                }
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    fun trackIntEvent(count: Int) {
        if (!enabled) return
        val properties = JSONObject().apply {
            try {
                put(Strings.decode("", ""), count)
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }
        getSdk()?.track(Strings.decode("", ""), properties)
    }

    fun trackIntValue(value: Int) {
        if (!enabled) return
        val properties = JSONObject().apply {
            try {
                put(Strings.decode("", ""), value)
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }
        getSdk()?.track(Strings.decode("", ""), properties)
    }

    /**
     * Uses the short, standard-time display name of the device's default zone, ignoring daylight
     * saving even when it is in effect.
     */
    fun getTimeZoneProperties(): JSONObject {
        return JSONObject().apply {
            try {
                put(Strings.decode("", ""), TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT))
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Uses user_setOnce rather than track, so the value is sent as a user property instead of an
     * event.
     */
    fun setUserOnce(userId: String) {
        if (!enabled) return
        val properties = JSONObject().apply {
            try {
                put(Strings.decode("", ""), userId)
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }
        getSdk()?.user_setOnce(properties)
    }

    /**
     * Sends an int and a string together in one event; a failed put still sends the keys added
     * before it.
     */
    fun trackIntStringEvent(value: Int, label: String) {
        if (!enabled) return
        val properties = JSONObject().apply {
            try {
                put(Strings.decode("", ""), value)
                put(Strings.decode("", ""), label)
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }
        getSdk()?.track(Strings.decode("", ""), properties)
    }

    /**
     * Another one-key user_setOnce payload, built the same way as setUserOnce but with its own
     * key.
     */
    fun setUserOnceText(text: String) {
        if (!enabled) return
        val properties = JSONObject().apply {
            try {
                put(Strings.decode("", ""), text)
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }
        getSdk()?.user_setOnce(properties)
    }

    /**
     * Does nothing until init has enabled tracking, so it has to be called after a successful
     * init.
     */
    fun enableAutoTrack() {
        if (!enabled) return
        TDAnalytics.enableAutoTrack(63)
    }

    fun trackStringProperty(value: String) {
        if (!enabled) return
        val properties = JSONObject().apply {
            try {
                put(Strings.decode("", ""), value)
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }
        getSdk()?.track(Strings.decode("", ""), properties)
    }

    /**
     * The same dispatch as trackTypedEvent, but extra defaults to 1 instead of 2.
     */
    fun trackEventVariant(
        eventType: EventType,
        value: Float?,
        count: Int?,
        label: String?,
        extra: Int? = 1
    ) {
        if (!enabled) return
        val properties = JSONObject()
        try {
            when (eventType.ordinal) {
                0 -> getSdk()?.track(Strings.decode("", ""), properties)
                1 -> {
                    properties.put(Strings.decode("", ""), count)
                    properties.put(Strings.decode("", ""), label)
                    getSdk()?.track(Strings.decode("", ""), properties)
                }

                2 -> {
                    properties.put(Strings.decode("", ""), value)
                    getSdk()?.track(Strings.decode("", ""), properties)
                }

                3 -> {
                    properties.put(Strings.decode("", ""), value)
                    getSdk()?.track(Strings.decode("", ""), properties)
                }

                4 -> getSdk()?.track(Strings.decode("", ""), properties)
                5 -> {
                    properties.put(Strings.decode("", ""), extra)
                    getSdk()?.track(Strings.decode("", ""), properties)
                }

                6 -> {
                    properties.put(Strings.decode("", ""), count)
                    properties.put(Strings.decode("", ""), label)
                    getSdk()?.track(Strings.decode("", ""), properties)
                }

                7 -> {
                    properties.put(Strings.decode("", ""), extra)
                    getSdk()?.track(Strings.decode("", ""), properties)
                }

                8 -> {
                    properties.put(Strings.decode("", ""), extra)
                    getSdk()?.track(Strings.decode("", ""), properties)
                }

                9 -> {
                    properties.put(Strings.decode("", ""), extra)
                    getSdk()?.track(Strings.decode("", ""), properties)
                }
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    /**
     * Logs in with the advertising ID from AdIdManager and skips the login when that ID is null or
     * empty.
     */
    fun loginUser() {
        if (!enabled) return
        val userId = AdIdManager.loadAdvertisingId()
        if (!TextUtils.isEmpty(userId)) {
            TDAnalytics.login(userId)
        }
    }
}
