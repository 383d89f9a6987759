/*
 * Tests WCommercialSDK's setup and entry points on the example host, with state that is set once
 * per JVM kept in its own class. HostApp's init runs before each test except in SdkBeforeInitTest,
 * and startHost or host then registers the callback whose recorded calls the assertions read.
 * Timed waits are driven with idleFor on the main looper, except for the ad id, which arrives on
 * another thread and is polled for by awaitGaid.
 */
package sdk

import ad.manager.AdSdk
import ad.manager.AdStorage
import analytics.AdIdManager
import analytics.EventTracker
import android.app.Activity
import android.app.ActivityManager
import android.app.ActivityManager.RunningAppProcessInfo
import android.app.Application
import android.os.Process
import android.view.ViewGroup
import android.widget.ProgressBar
import app.config.RemoteConfigManager
import cn.thinkingdata.analytics.TDAnalytics
import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustAttribution
import com.example.ad_lib.sdk.WCommercialSDK
import example.HostActivity
import facebook.FacebookLogin
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLog
import testing.calls
import testing.idle
import testing.idleFor
import testing.startHost

// Issue 3: HostApp's init and HostActivity's registerSDKCallBack (one test: purchases start once per JVM).
@RunWith(RobolectricTestRunner::class)
class SdkInitTest {
    @Test
    fun initStartsServicesAndRegisterSetsUpAds() {
        // These three hold right after HostApp's init, before any activity exists.
        assertEquals("example-adjust-token", Adjust.config!!.appToken)
        assertTrue(TDAnalytics.sInstances.getValue("example-td-app").records.isNotEmpty())
        assertEquals(awaitGaid(), WCommercialSDK.getGaId())
        startHost()
        // Registration starts IronSource with the app key, as seen in its log, and billing fetches
        // the products.
        assertTrue(ShadowLog.getLogsForTag("IronSource").any { it.msg.startsWith("init example-app-key ") })
        assertTrue(calls.contains("onProductsFetched([coins_100, remove_ads, vip_month])"))
        // The counter is read only after a second of looper time has passed.
        idleFor(1000)
        assertEquals(1, EventTracker.getInstance().getCount(EventTracker.countKey))
    }
}

@RunWith(RobolectricTestRunner::class)
class SdkCallsTest {
    @Test
    fun registerHandsOverStoredConfigResult() {
        // While a config result is stored this way, each registration hands it over; with neither
        // a success nor a cached config, the asset config is handed over with false.
        RemoteConfigManager.markFallback()
        RemoteConfigManager.setConfigSuccess(true)
        RemoteConfigManager.setCachedConfig("{\"k\":1}")
        startHost()
        assertTrue(calls.contains("onBMSConfigCallBack(true, {\"k\":1})"))
        RemoteConfigManager.setConfigSuccess(false)
        RemoteConfigManager.setCachedConfig(null)
        startHost()
        assertTrue(calls.contains("onBMSConfigCallBack(false, )"))
    }

    @Test
    fun gaIdFromStoreWhenNotInMemory() {
        val id = awaitGaid()
        // Clearing the in-memory id makes getGaId read the stored one.
        AdIdManager.advertisingId = null
        assertEquals(id, WCommercialSDK.getGaId())
    }

    @Test
    fun onResumeMakesActivityCurrent() {
        val host = host()
        // Creating another activity already makes it current, so the switch back is done by
        // onResume.
        val other = Robolectric.buildActivity(Activity::class.java).create().get()
        assertSame(other, AdSdk.currentActivity.get())
        WCommercialSDK.onResume(host)
        assertSame(host, AdSdk.currentActivity.get())
    }

    @Test
    fun splashAdDisableIsStored() {
        WCommercialSDK.setSplashAdDisable(true)
        assertTrue(WCommercialSDK.isSplashAdDisable())
        WCommercialSDK.setSplashAdDisable(false)
        assertFalse(WCommercialSDK.isSplashAdDisable())
    }

    @Test
    fun attributionIsReported() {
        Adjust.setAttributionForTest(AdjustAttribution().apply { campaign = "cmp"; creative = "crv" })
        startHost()
        assertTrue(calls.contains("onAdjustCallBack(true)"))
        assertEquals("cmp", WCommercialSDK.getUserPropertyCampaign())
        assertEquals("crv", WCommercialSDK.getUserPropertyCreative())
    }

    @Test
    fun noAttributionTimesOut() {
        Adjust.setAttributionForTest(null)
        host()
        // After 31 seconds of looper time with no attribution, the wait ends with
        // onAdjustCallBack(false) and no campaign is stored.
        idleFor(31_000)
        assertEquals(listOf("onAdjustCallBack(false)"), calls)
        assertNull(WCommercialSDK.getUserPropertyCampaign())
    }

    @Test
    fun loadingShownWhilePurchasePending() {
        val host = host()
        val content = host.findViewById<ViewGroup>(android.R.id.content)
        val n = content.childCount
        WCommercialSDK.purchase(host, "coins_100")
        // A second purchase while one is pending adds no second loading view; the one view added
        // sits last and is removed when the result arrives.
        WCommercialSDK.purchase(host, "coins_100")
        assertEquals(n + 1, content.childCount)
        assertTrue(content.getChildAt(n) is ProgressBar)
        idle()
        assertEquals(n, content.childCount)
    }
}

@RunWith(RobolectricTestRunner::class)
class SdkDestroyTest {
    @Test
    fun onDestroyEndsBillingAttributionWaitAndStore() {
        val host = host()
        AdStorage.insert("k", "v")
        // After onDestroy the purchase fails as not ready. The 31-second idle brings no
        // attribution callback, and the stored key is gone.
        WCommercialSDK.onDestroy()
        WCommercialSDK.purchase(host, "coins_100")
        idleFor(31_000)
        assertEquals(listOf("onPurchaseFail(coins_100, -1, CLIENT_NOT_READY, Billing client not ready)"), calls)
        assertFalse(AdStorage.contains("k"))
    }
}

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SdkBeforeInitTest {
    @Test
    fun callsBeforeInitLogAndReturn() {
        // Logging is switched on first so that the pre-init calls are logged; none of them sets up
        // Facebook login.
        WCommercialSDK.setOpenLog(true)
        assertEquals("", WCommercialSDK.getGaId())
        WCommercialSDK.loginFB()
        WCommercialSDK.vibrate(10)
        WCommercialSDK.vibrate(longArrayOf(0, 10), -1)
        WCommercialSDK.vibrateCancel()
        assertNull(FacebookLogin.callbackManager)
        assertEquals(4, ShadowLog.getLogsForTag("").size)
    }

    @Test
    fun otherProcessOnlyLogsAsSetOpenLogSays() {
        val app = RuntimeEnvironment.getApplication()
        // The shadow reports this process under the package name plus ":push", so init sees a
        // process other than the main one.
        shadowOf(app.getSystemService(ActivityManager::class.java)).setProcesses(listOf(RunningAppProcessInfo().apply {
            pid = Process.myPid(); processName = app.packageName + ":push"
        }))
        RemoteConfigManager.parseRetryConfig("{\"\":0}")
        WCommercialSDK.setOpenLog(false)
        WCommercialSDK.init(app)
        // With logging off, init in that process writes nothing.
        assertTrue(ShadowLog.getLogsForTag("").isEmpty())
        WCommercialSDK.setOpenLog(true)
        WCommercialSDK.init(app)
        WCommercialSDK.registerSDKCallBack(Robolectric.buildActivity(Activity::class.java).get(), HostActivity.PrintingCallBack)
        // With logging on, init and registerSDKCallBack write one entry each.
        assertEquals(2, ShadowLog.getLogsForTag("").size)
        // Neither call took effect: there is no initialization, no Adjust config and no stored
        // callback.
        assertFalse(AdSdk.isInitialized)
        assertNull(Adjust.config)
        assertNull(AdSdk.callBack)
    }
}
