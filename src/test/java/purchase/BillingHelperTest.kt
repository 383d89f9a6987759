/*
 * Drives a BillingHelper directly, signing each queued purchase with a fresh RSA key whose public
 * half is the license key. Every listener callback appends a short string to events, and each test
 * compares the whole list, so both the kind and the order of the outcomes are checked.
 */
package purchase

import android.app.Activity
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase
import com.example.ad_lib.sdk.enums.ProductType
import com.example.ad_lib.sdk.models.BillingResponse
import com.example.ad_lib.sdk.models.ProductInfo
import com.example.ad_lib.sdk.models.PurchaseInfo
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import testing.idle
import java.security.KeyPairGenerator
import java.security.Signature
import java.util.Base64

// BillingHelper built as PurchaseManager builds it, with a license key.
@RunWith(RobolectricTestRunner::class)
class BillingHelperTest {
    /**
     * The Base64 of the encoded public key is the helper's license key; buy signs with the private
     * key.
     */
    private val keys = KeyPairGenerator.getInstance("RSA").apply { initialize(1024) }.genKeyPair()
    private val events = mutableListOf<String>()
    private val activity = Robolectric.buildActivity(Activity::class.java).create().get()
    private val helper = BillingHelper(RuntimeEnvironment.getApplication(), Base64.getEncoder().encodeToString(keys.public.encoded))
        .setConsumableIds(listOf("gem")).setNonConsumableIds(listOf("pro")).setSubscribeIds(listOf("vip"))
        .enablePendingPurchases().enableAutoAcknowledge().enableAutoConsume().start()
        .apply {
            setPurchaseListener(object : PurchaseListener {
                override fun onPurchased(purchaseInfo: PurchaseInfo) { events += "purchased ${purchaseInfo.product}" }
                override fun onError(billingClient: BillingHelper, billingResponse: BillingResponse) { events += "${billingResponse.errorType}" }
                override fun onRestored(purchaseInfoList: List<PurchaseInfo>) { events += "restored ${purchaseInfoList.map { it.product }}" }
                override fun onPurchaseUpdated(purchaseInfo: PurchaseInfo) { events += "updated ${purchaseInfo.product} ${purchaseInfo.isAcknowledged}" }
                override fun onProductInfoFetched(productType: String, productInfoList: List<ProductInfo>) {}
                override fun onPurchasedProductsFetched(productType: ProductType, purchases: List<PurchaseInfo>) {}
            })
        }

    private fun buy(id: String, signed: String = "", state: Int = 0) {
        val json = """{"productId":"$id","purchaseToken":"t$id","purchaseState":$state}"""
        // The signed bytes are the JSON plus signed; with the default suffix they are exactly the
        // JSON, and any added text, such as "tampered", makes verification fail.
        val sig = Signature.getInstance("SHA1withRSA").run { initSign(keys.private); update((json + signed).toByteArray()); sign() }
        BillingClient.setNextPurchaseForTest(Purchase(json, Base64.getEncoder().encodeToString(sig)))
        helper.launchPurchase(activity, id)
        // Idling delivers each result before the next buy starts, which keeps events in call
        // order.
        idle()
    }

    @Test
    fun refusesUnverifiedUnknownPendingAndNotReady() {
        // Nothing has been idled yet and the client is not connected, so this query reports
        // CLIENT_NOT_READY.
        helper.queryPurchases()
        idle()
        buy("gem", signed = "tampered")
        // State 4 is the pending case named by the test, and it ends as CONSUME_WARNING rather
        // than a purchase.
        buy("gem", state = 4)
        // These three report PRODUCT_NOT_EXIST without idling: an unknown id, a non-consumable
        // launched as a subscription and a subscription launched as a purchase.
        helper.launchPurchase(activity, "nope")
        helper.launchSubscription(activity, "pro")
        helper.launchPurchase(activity, "vip")
        assertEquals(listOf("CLIENT_NOT_READY", "ERROR", "CONSUME_WARNING", "PRODUCT_NOT_EXIST", "PRODUCT_NOT_EXIST", "PRODUCT_NOT_EXIST"), events)
    }

    @Test
    fun consumesConsumableAcknowledgesNonConsumableAndRestores() {
        idle()
        // The consumable is auto-consumed and reported by onPurchased; the non-consumable is
        // auto-acknowledged and reported by onPurchaseUpdated with isAcknowledged true.
        buy("gem")
        buy("pro")
        // Only pro is restored, because the consumed gem no longer counts as owned.
        helper.queryPurchases()
        idle()
        assertEquals(listOf("purchased gem", "updated pro true", "restored [pro]"), events)
    }
}
