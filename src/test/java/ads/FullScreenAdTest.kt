package ads

import ad.flow.SplashAdController
import ad.manager.AdSdk
import ad.manager.CommercialEventListener
import analytics.EventTracker
import com.example.ad_lib.sdk.bean.AdConfigBean
import com.example.ad_lib.sdk.WCommercialSDK
import com.ironsource.mediationsdk.IronSource
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog
import java.lang.ref.WeakReference
import testing.*

@RunWith(RobolectricTestRunner::class)
class FullScreenAdTest {
    // Every placement resolves to the interstitial adapter; the show runs through relay and listener into the show counter and
    // analytics (complete, reload, close carry no value; ready again its load time), and drops the loading view.
    @Test
    fun rewardAndInterstitialShow() {
        val views = startHost().get().content()
        for (show in listOf(WCommercialSDK::showRewardAd, WCommercialSDK::showInterAd)) {
            val n = td.records.size
            val shown = EventTracker.getInstance().getCount(EventTracker.primaryKey)
            show()
            assertTrue(views.loading)
            idle()
            assertFalse(views.loading)
            assertEquals(shown + 1, EventTracker.getInstance().getCount(EventTracker.primaryKey))
            val r = recordsSince(n)
            assertEquals(3, r.count { it == tz })
            assertTrue(r.last() is Float)
        }
    }

    // After a failed reload: the banner placement's show fails at once to the game; a reward show waits 10 s, then drops the loading view.
    @Test
    fun showsAfterAFailedLoad() {
        val views = startHost().get().content()
        WCommercialSDK.showInterAd()
        IronSource.failNextLoad(3, "no fill")
        var n = td.records.size
        idle()
        assertTrue("no fill" in recordsSince(n))
        IronSource.failNextLoad(3, "still none")
        WCommercialSDK.showBannerAd()
        idle()
        assertEquals("onRewardVideoShowFail(still none, 1)", calls.last())
        WCommercialSDK.showRewardAd()
        idleFor(9_900)
        assertTrue(views.loading)
        n = td.records.size
        idleFor(200)
        assertFalse(views.loading)
        assertEquals("", recordsSince(n).first())
    }

    // A show-on-load whose load ends at once (it fails: no activity) fails once; no timeout is left to fail it again (and track it).
    @Test
    fun loadThatEndsAtOnceLeavesNoTimeout() {
        startHost()
        IronSource.failNextLoad(3, "no fill")
        WCommercialSDK.showInterAd()
        idle()
        AdSdk.currentActivity = WeakReference(null)
        SplashAdController("", "", AdConfigBean("", "", "", "")).loadAd(CommercialEventListener(""), true)
        assertEquals(1, calls.count { "ShowFail" in it })
        val n = td.records.size
        idleFor(11_000)
        assertEquals(listOf<Any?>(), recordsSince(n))
    }

    @Test
    fun mediationDebuggerOpensTheTestSuite() {
        startHost()
        WCommercialSDK.showMediationDebugger()
        assertEquals("test suite launched", ShadowLog.getLogsForTag("IronSource").last().msg)
    }
}
