package sdk

import cn.thinkingdata.analytics.TDAnalytics
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import example.HostActivity
import org.junit.Assert.fail
import org.robolectric.RuntimeEnvironment
import testing.calls
import testing.startHost

fun host(): HostActivity = startHost().get().also { calls.clear() }

// Waits until the ad id fetch (a real IO thread) has stored this app's id and logged ThinkingData in with it.
fun awaitGaid(): String {
    val id = AdvertisingIdClient.getAdvertisingIdInfo(RuntimeEnvironment.getApplication()).id
    repeat(200) {
        if (TDAnalytics.sInstances["example-td-app"]?.accountId == id) return id
        Thread.sleep(25)
    }
    fail("ad id not stored")
    return id
}
