/*
 * Checks what billing reports once the first host starts: the three product ids, in the order
 * getProductList returns them, and zero owned purchases for both INAPP and SUBS.
 */
package purchase

import com.example.ad_lib.sdk.WCommercialSDK
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import testing.calls
import testing.startHost

// Alone in its JVM: billing connects and fetches once, for the first host.
@RunWith(RobolectricTestRunner::class)
class PurchaseInitTest {
    @Test
    fun productsAndOwnedPurchasesFetchedAtInit() {
        // startHost clears calls before it starts the host.
        startHost()
        assertTrue(calls.containsAll(listOf("onProductsFetched([coins_100, remove_ads, vip_month])",
            "onPurchasedProductsFetched(INAPP, 0)", "onPurchasedProductsFetched(SUBS, 0)")))
        assertEquals(listOf("coins_100", "remove_ads", "vip_month"), WCommercialSDK.getProductList()!!.map { it.product })
    }
}
