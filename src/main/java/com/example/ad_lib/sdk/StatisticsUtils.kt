/*
 * Wraps the ThinkingAnalytics instance held by AnalyticsTracker so callers can track events and
 * user properties from JSON objects or JSON strings. Every tracking call goes through
 * AnalyticsTracker.getSdk() and does nothing when that returns null. Malformed JSON input is
 * caught and printed, so that event is dropped. The level methods all follow one pattern: they
 * store the level index plus 100000 under a decoded key and track it under a decoded event name.
 * The time helpers only format a Date through AnalyticsTracker.getTimeString.
 */
package com.example.ad_lib.sdk

import text.Strings

import ad.manager.AdSdk

import cn.thinkingdata.analytics.ThinkingAnalyticsSDK

import java.util.Date

import analytics.AnalyticsTracker

import org.json.JSONException
import org.json.JSONObject

object StatisticsUtils {

    fun getTimeByDate(date: Date): String? {
        return AnalyticsTracker.getTimeString(date)
    }

    fun getTimeByTimeMillis(timeMillis: Long): String? {
        return AnalyticsTracker.getTimeString(Date(timeMillis))
    }


    /**
     * Initializes AnalyticsTracker lazily from the thConfig of AdSdk.loadConfig() when no instance
     * exists yet. It returns null when there is no config or the tracker is disabled.
     * AdSdk.application must already be set, or the !! throws.
     */
    fun getThinkingAnalyticsSDK(): ThinkingAnalyticsSDK? {
        if (AnalyticsTracker.sdk == null) {
            val thConfig = AdSdk.loadConfig()?.thConfig
            if (thConfig != null) {
                AnalyticsTracker.init(AdSdk.application!!, thConfig)
            }
        }
        return if (AnalyticsTracker.enabled) {
            AnalyticsTracker.sdk
        } else {
            null
        }
    }

    /**
     * An invalid jsonStr throws JSONException before track is reached, so nothing is sent.
     */
    fun trackEvent(eventId: String, jsonStr: String) {
        try {
            val json = JSONObject(jsonStr)
            AnalyticsTracker.getSdk()?.track(eventId, json)
        } catch (e : JSONException) {
            e.printStackTrace()
        }
    }

    fun trackUserProperty(props: JSONObject) {
        try {
            AnalyticsTracker.getSdk()?.user_set(props)
        } catch (e : JSONException) {
            e.printStackTrace()
        }
    }

    /**
     * This overload parses the string first, so a parse failure skips user_set entirely.
     */
    fun trackUserProperty(jsonStr: String) {
        try {
            val json = JSONObject(jsonStr)
            AnalyticsTracker.getSdk()?.user_set(json)
        } catch (e : JSONException) {
            e.printStackTrace()
        }
    }
    /**
     * Sends the event with an empty property object.
     */
    fun trackEvent(eventId: String) {
        val json = JSONObject()
        AnalyticsTracker.getSdk()?.track(eventId, json)
    }

    fun trackLevelEnter(levelIndex: Int) {
        val json = JSONObject()
        try {
            // Worked example: levelIndex 5 is stored as 100005, and level 0 as 100000. Because
            // this is Int arithmetic, indexes above Int.MAX_VALUE minus 100000 wrap to negative
            // values.
            json.put(Strings.decode("", ""), (levelIndex + 100000))
        } catch (e : JSONException) {
            e.printStackTrace()
        }
        // The event is tracked even if the put above failed, in which case the properties are
        // empty.
        AnalyticsTracker.getSdk()?.track(Strings.decode("", ""), json)
    }

    /**
     * Builds the same offset payload as trackLevelEnter and tracks it under the event name decoded
     * at the track call.
     */
    fun trackLevelFail(levelIndex: Int) {
        val json = JSONObject()
        try {
            json.put(Strings.decode("", ""), (levelIndex + 100000))
        } catch (e : JSONException) {
            e.printStackTrace()
        }
        AnalyticsTracker.getSdk()?.track(Strings.decode("", ""), json)
    }

    fun trackLevelProp(levelIndex: Int) {
        val json = JSONObject()
        try {
            json.put(Strings.decode("", ""), (levelIndex + 100000))
        } catch (e : JSONException) {
            e.printStackTrace()
        }
        AnalyticsTracker.getSdk()?.track(Strings.decode("", ""), json)
    }

    fun trackLevelRetry(levelIndex: Int) {
        val json = JSONObject()
        try {
            json.put(Strings.decode("", ""), (levelIndex + 100000))
        } catch (e : JSONException) {
            e.printStackTrace()
        }
        AnalyticsTracker.getSdk()?.track(Strings.decode("", ""), json)
    }

    /**
     * Same pattern as the other level methods: the offset index goes under a decoded key, then it
     * is tracked.
     */
    fun trackLevelRevive(levelIndex: Int) {
        val json = JSONObject()
        try {
            json.put(Strings.decode("", ""), (levelIndex + 100000))
        } catch (e : JSONException) {
            e.printStackTrace()
        }
        AnalyticsTracker.getSdk()?.track(Strings.decode("", ""), json)
    }

    fun trackLevelStart(levelIndex: Int) {
        val json = JSONObject()
        try {
            json.put(Strings.decode("", ""), (levelIndex + 100000))
        } catch (e : JSONException) {
            e.printStackTrace()
        }
        AnalyticsTracker.getSdk()?.track(Strings.decode("", ""), json)
    }

    /**
     * Again, the level index plus 100000, tracked under a decoded event name.
     */
    fun trackLevelWin(levelIndex: Int) {
        val json = JSONObject()
        try {
            json.put(Strings.decode("", ""), (levelIndex + 100000))
        } catch (e : JSONException) {
            e.printStackTrace()
        }
        AnalyticsTracker.getSdk()?.track(Strings.decode("", ""), json)
    }
}
