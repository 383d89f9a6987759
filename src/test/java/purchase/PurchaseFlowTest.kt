/*
 * Runs purchases and subscriptions through WCommercialSDK on a started host, then reads the
 * results from the recorded callbacks, the toasts and the host's content view. A purchase succeeds
 * only if pay has first queued a matching purchase for the billing client to return; without one,
 * the flow ends as a user cancel. A ProgressBar is attached while a purchase is in flight and
 * removed when its result arrives.
 */
package purchase

import ad.manager.AdSdk
import android.app.Activity
import android.view.ViewGroup
import android.widget.ProgressBar
import cn.thinkingdata.analytics.TDAnalytics
import com.adjust.sdk.Adjust
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase
import com.example.ad_lib.sdk.WCommercialSDK
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import testing.calls
import testing.idle
import testing.startHost

@RunWith(RobolectricTestRunner::class)
class PurchaseFlowTest {
    /**
     * True while any direct child of the content view is a ProgressBar, which is the loading
     * indicator.
     */
    private fun loading(a: Activity) = a.findViewById<ViewGroup>(android.R.id.content).let { g ->
        (0 until g.childCount).any { g.getChildAt(it) is ProgressBar }
    }

    private fun pay(id: String) =
        BillingClient.setNextPurchaseForTest(Purchase("""{"productId":"$id","purchaseToken":"t$id"}""", ""))

    @Test
    fun unpaidPurchaseAndSubscriptionFail() {
        val a = startHost().get()
        WCommercialSDK.purchase(a, "coins_100")
        assertTrue(loading(a))
        idle()
        WCommercialSDK.subscribe(a, "vip_month")
        idle()
        // Both fail with response code 1, USER_CANCELED, and the same reason is also shown as a
        // toast.
        assertEquals(listOf("onPurchaseFail(coins_100, 1, USER_CANCELED, )", "onPurchaseFail(vip_month, 1, USER_CANCELED, )"),
            calls.filter { it.startsWith("onPurchase") && !it.startsWith("onPurchased") })
        assertEquals("USER_CANCELED", ShadowToast.getTextOfLatestToast())
        assertFalse(loading(a))
    }

    @Test
    fun paidPurchaseSucceedsAndReportsRevenue() {
        val a = startHost().get()
        val td = TDAnalytics.sInstances.getValue("example-td-app")
        // The counts are taken before the purchase, so only the records and events it adds are
        // checked.
        val (records, events) = td.records.size to Adjust.trackedEvents.size
        pay("coins_100")
        WCommercialSDK.purchase(a, "coins_100")
        assertTrue(loading(a))
        idle()
        assertTrue(calls.contains("onPurchaseSuccess(coins_100)"))
        assertFalse(loading(a))
        // hidden keys collapse the revenue properties into the configured price
        assertTrue(td.records.drop(records).any { it.properties.opt("") == 0.99f })
        // single() also checks that the purchase tracks exactly one Adjust event.
        val e = Adjust.trackedEvents.drop(events).single()
        assertEquals(listOf<Any?>("example-purchase-event", 0.0, "USD"), listOf(e.eventToken, e.revenue, e.currency))
    }

    @Test
    fun paidNonConsumableAndSubscriptionAreOwned() {
        val a = startHost().get()
        assertFalse(WCommercialSDK.isNonConsumablePurchased("remove_ads") || WCommercialSDK.isSubscribeValid("vip_month"))
        pay("remove_ads")
        WCommercialSDK.purchase(a, "remove_ads")
        // Each purchase is queued just before the launch that uses it.
        pay("vip_month")
        WCommercialSDK.subscribe(a, "vip_month")
        idle()
        assertTrue(calls.containsAll(listOf("onPurchaseSuccess(remove_ads)", "onPurchaseSuccess(vip_month)")))
        assertTrue(WCommercialSDK.isNonConsumablePurchased("remove_ads") && WCommercialSDK.isSubscribeValid("vip_month"))
        // Ownership is checked per kind, so the owned non-consumable does not count as a
        // subscription.
        assertFalse(WCommercialSDK.isSubscribeValid("remove_ads"))
        assertEquals(listOf("remove_ads" to true, "vip_month" to true),
            WCommercialSDK.getPurchaseInfoList().map { it.product to it.isAcknowledged })
        // All three configured products are listed, whether they are owned or not.
        assertEquals(3, WCommercialSDK.getProductList()!!.size)
    }

    @Test
    fun purchaseThrowsOutsideTheFoolList() {
        val a = startHost().get()
        // With foolList holding only another entry, purchase throws; idling afterwards runs any
        // main-looper work still queued.
        AdSdk.foolList = listOf("com.other.game")
        assertThrows(IllegalArgumentException::class.java) { WCommercialSDK.purchase(a, "coins_100") }
        idle()
    }
}
