/*
 * Exercises StatisticsUtils, AnalyticsTracker, AdIdManager and ToastHelper against the
 * ThinkingData instance that app init registers. Each test counts only the records its own block
 * appends, and reads the hidden "" property or the account id on them.
 */
package analytics

import ad.manager.AdSdk
import android.view.Gravity
import android.widget.TextView
import cn.thinkingdata.analytics.TDAnalytics
import cn.thinkingdata.analytics.ThinkingAnalyticsSDK.Record
import com.example.ad_lib.R
import com.example.ad_lib.sdk.StatisticsUtils as SU
import com.example.ad_lib.sdk.WCommercialSDK
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import org.json.JSONObject
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import java.util.Date
import java.util.TimeZone

// On example.HostApp, whose init set up ThinkingData from the host's config (app id example-td-app).
@RunWith(RobolectricTestRunner::class)
class AnalyticsTest {
    /**
     * getValue throws if no instance is registered under this app id.
     */
    private val td get() = TDAnalytics.sInstances.getValue("example-td-app")

    /**
     * Notes the record count before the block runs, then returns only the records added after it.
     */
    private fun tracked(block: () -> Unit): List<Record> = td.records.size.let { n -> block(); td.records.drop(n) }

    /**
     * Polls every 10 ms for up to 5 s and fails with "timed out" rather than hanging, for work
     * done on another thread.
     */
    private fun await(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 5000
        while (!done()) { assertTrue("timed out", System.currentTimeMillis() < end); Thread.sleep(10) }
    }

    @Test
    fun statisticsUtilsTracksEventsAndUserPropertiesSkippingBadJson() {
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"))
        val r = tracked {
            // Six calls here but only four records: the non-JSON "not json" and "{oops" inputs are
            // skipped, and user_set records carry a null event name.
            SU.trackEvent("open"); SU.trackEvent("buy", """{"coins":5}"""); SU.trackEvent("bad", "not json")
            SU.trackUserProperty(JSONObject("""{"vip":true}""")); SU.trackUserProperty("""{"lv":2}"""); SU.trackUserProperty("{oops")
        }
        assertEquals(listOf("""track open {"":"JST"}""", """track buy {"":"JST","coins":5}""",
            """user_set null {"vip":true}""", """user_set null {"lv":2}"""), r.map { "${it.type} ${it.eventName} ${it.properties}" })
    }

    @Test
    fun levelCallsTrackTheLevelPlus100000() {
        val r = tracked { with(SU) { trackLevelEnter(1); trackLevelFail(2); trackLevelProp(3); trackLevelRetry(4); trackLevelRevive(5); trackLevelStart(6); trackLevelWin(7) } }
        // Each level is offset by 100000, so trackLevelEnter(1) gives 100001 and trackLevelWin(7)
        // gives 100007.
        assertEquals((100001..100007).toList(), r.map { it.properties.getInt("") })
    }

    @Test
    fun timesAreFormattedInTheSdkTimeZoneAndTheSdkIsHandedOut() {
        // Millis 0 formats as midnight 1970, so the formatter's zone has zero offset at the epoch;
        // 1500 ms shows as .500.
        assertEquals("1970-01-01 00:00:00.000", SU.getTimeByTimeMillis(0))
        assertEquals("1970-01-01 00:00:01.500", SU.getTimeByDate(Date(1500)))
        assertSame(td, SU.getThinkingAnalyticsSDK())
    }

    @Test
    fun withoutThinkingConfigNothingIsTracked() {
        // Re-initializing with a null config leaves no SDK, so every call below records nothing.
        AnalyticsTracker.init(AdSdk.application!!, null)
        val r = tracked { SU.trackEvent("e"); SU.trackUserProperty("{}"); SU.trackLevelWin(1); AnalyticsTracker.trackEventWithExtras(EventType.SHOW, 0f, 0, "", 1) }
        assertEquals(listOf<Record>(), r)
        assertNull(SU.getThinkingAnalyticsSDK())
    }

    // Every property key is hidden (""), so each record shows the branch's last value, else the time zone super property.
    @Test
    fun eventCallsPutTheirTypesPropertiesOverTheTimeZone() {
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"))
        // Runs the call once per EventType in declaration order, requires exactly one record each
        // (single throws otherwise), and returns the "" property as text.
        fun props(call: (EventType) -> Unit) = EventType.values().map { t -> tracked { call(t) }.single().properties.opt("").toString() }
        val a = AnalyticsTracker
        // The sixth type records 3, the last argument. trackTypedEvent and trackEventVariant
        // record 2 and 1 there and in the last three types, where this call leaves JST.
        assertEquals("JST x 1.5 1.5 JST 3 x JST JST JST".split(" "), props { a.trackEventWithExtras(it, 1.5f, 7, "x", 3) })
        assertEquals("JST x 1.5 1.5 JST 2 x 2 2 2".split(" "), props { a.trackTypedEvent(it, 1.5f, 7, "x") })
        assertEquals("JST x 1.5 1.5 JST 1 x 1 1 1".split(" "), props { a.trackEventVariant(it, 1.5f, 7, "x") })
        // The double spaces split to empty strings: the defaults put "" and 0.0 where the other
        // calls put "x" and 1.5.
        assertEquals("JST  0.0 0.0 JST 4  JST JST JST".split(" "), props { a.trackEventWithDefaults(it) })
    }

    @Test
    fun adIdIsFetchedOffTheMainThreadKeptStoredAndLoggedIn() {
        val app = AdSdk.application!!
        val id = AdvertisingIdClient.getAdvertisingIdInfo(app).id
        await { td.accountId == id } // init's own fetch is done
        // Clears the id in memory, the logged-in account and the stored copy, so the next fetch
        // must refill all three.
        AdIdManager.advertisingId = null; TDAnalytics.login(null); EventTracker.getInstance().putString("", null)
        synchronized(AdvertisingIdClient) { // a fetch on this thread would not wait for the client
            AdIdManager.initialize(app)
            // The client's lock is held, so a background fetch stays blocked; a null id here shows
            // initialize did not fetch on this thread.
            assertNull(AdIdManager.advertisingId)
        }
        await { td.accountId == id }
        assertEquals(id, WCommercialSDK.getGaId())
        assertEquals(id, EventTracker.getInstance().prefs.getString("", null))
        // Clears the memory id and the login but keeps the stored copy under the "" key.
        AdIdManager.advertisingId = null; TDAnalytics.login(null)
        AnalyticsTracker.loginUser() // the stored id logs in
        assertEquals(id, tracked { SU.trackEvent("e") }.single().accountId)
    }

    @Test
    fun toastShowsTheCustomLayoutWithTheMessage() {
        // The message must appear in the custom layout's tv_toast view, and the toast is centered.
        ToastHelper.showToast("Purchase failed")
        val toast = ShadowToast.getLatestToast()
        assertEquals("Purchase failed", toast.view!!.findViewById<TextView>(R.id.tv_toast).text.toString())
        assertEquals(Gravity.CENTER, toast.gravity)
    }
}
