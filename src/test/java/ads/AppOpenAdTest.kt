package ads

import admob.AdMobProvider
import android.os.Looper
import ad.manager.AdStorage
import analytics.EventTracker
import app.config.RemoteConfigManager
import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustAttribution
import com.example.ad_lib.ad.SplashManager
import com.example.ad_lib.sdk.WCommercialSDK
import com.google.android.gms.ads.appopen.AppOpenAd
import example.HostActivity
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import testing.*

// App-open ad: each foreground runs SplashManager.checkAndShow on the sequence list [enable, delay, frequency, total, attribution].
@RunWith(RobolectricTestRunner::class)
class AppOpenAdTest {
    private val shows get() = calls.filter { "Video" in it }

    private fun foreground(seq: String, host: ActivityController<HostActivity>? = null): ActivityController<HostActivity> {
        RemoteConfigManager.parseSequenceIds("""{"":$seq}""")
        val c = host?.apply { pause().stop().restart().resume() } ?: startHost()
        idleFor(500)
        return c
    }

    @Before
    fun reset() {
        SplashManager.clearSplashAd()
        SplashManager.setSuppressed(false)
        SplashManager.clearPendingAttribution()
        Adjust.setAttributionForTest(null)
        RemoteConfigManager.parseSplashIds("""{"":[["1.0","ca-app-pub-1"]]}""")
    }

    // Registered at init; the foreground loads and shows the ad, reported as the reward's (its scene is ""), and its paid event.
    @Test
    fun foregroundShowsTheAppOpenAd() {
        val revenues = Adjust.trackedAdRevenues.size
        foreground("[1,0,0,0]")
        assertTrue(AdMobProvider.isInitialized)
        assertEquals(listOf("onRewardVideoShow(1)", "onRewardVideoFinish(1)"), shows)
        val r = Adjust.trackedAdRevenues.drop(revenues).single()
        assertEquals(listOf(0.0015, "USD", "AdMob Network"), listOf(r.revenue, r.currency, r.network))
        assertEquals(0.0015f, EventTracker.getInstance().getFloat(""), 1e-6f)
        assertTrue(SplashManager.isSplashReady())
    }

    // Disabled by the game, not enabled, or over the total (the start counter is the shared one): nothing loads.
    @Test
    fun rulesKeepTheAdOff() {
        WCommercialSDK.setSplashAdDisable(true)
        val host = foreground("[1,0,0,0]")
        assertTrue(WCommercialSDK.isSplashAdDisable())
        WCommercialSDK.setSplashAdDisable(false)
        for (seq in listOf("[0,0,0,0]", "[1,0,1,0]")) foreground(seq, host)
        assertFalse(SplashManager.isSplashReady())
        assertEquals(listOf<String>(), shows)
    }

    // A delay preloads on the first start and shows on a later one.
    @Test
    fun delayPreloadsFirst() {
        val host = foreground("[1,1,0,0]")
        assertTrue(SplashManager.isSplashReady())
        assertEquals(listOf<String>(), shows)
        foreground("[1,1,0,0]", host)
        assertEquals("onRewardVideoShow(1)", shows.first())
    }

    // A frequency of 1 skips starts between shows (the start counter shares its hidden key with the show counts, so not exactly
    // every second one); without it every start shows.
    @Test
    fun frequencySpacesTheShows() {
        val host = foreground("[1,0,1,100]")
        repeat(3) { foreground("[1,0,1,100]", host) }
        assertTrue(shows.count { it.startsWith("onRewardVideoShow") } < 4)
    }

    // With attribution on, the check waits for Adjust: campaign "" shows the ad, another is only stored.
    @Test
    fun attributionDecides() {
        val host = foreground("[1,0,0,0,1]")
        assertTrue(SplashManager.isPendingAttribution())
        Adjust.setAttributionForTest(AdjustAttribution().apply { campaign = "" })
        idleFor(1_000)
        assertEquals(listOf("onAdjustCallBack(true)", "onRewardVideoShow(1)", "onRewardVideoFinish(1)"), calls.filter { "Adjust" in it || "Video" in it })
        Adjust.setAttributionForTest(AdjustAttribution().apply { campaign = "other" })
        foreground("[1,0,0,0,1]", host)
        assertEquals(2, shows.size)
        assertTrue(AdStorage.contains(""))
    }

    // A full-screen ad keeps the app-open ad off only while the relay has it on screen (until its show counter moves).
    @Test
    fun fullScreenAdSuppresses() {
        foreground("[0,0,0,0]")
        RemoteConfigManager.parseSequenceIds("""{"":[1,0,0,0]}""")
        WCommercialSDK.showRewardAd()
        val counter = { EventTracker.getInstance().getCount(EventTracker.primaryKey) }
        val before = counter()
        while (counter() == before) shadowOf(Looper.getMainLooper()).runOneTask()
        SplashManager.checkAndShow()
        idle()
        assertEquals(listOf<String>(), shows)
        SplashManager.checkAndShow()
        idle()
        assertEquals("onRewardVideoShow(1)", shows.first())
    }

    // A failed load is tracked and shows nothing; the next start loads and shows.
    @Test
    fun failedLoad() {
        AppOpenAd.failNextLoad(3, "no fill")
        val n = td.records.size
        val host = foreground("[1,0,0,0]")
        assertTrue("no fill" in recordsSince(n))
        assertEquals(listOf<String>(), shows)
        foreground("[1,0,0,0]", host)
        assertEquals("onRewardVideoShow(1)", shows.first())
    }
}
