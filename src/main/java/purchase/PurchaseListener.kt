/*
 * Declares the callbacks a billing helper uses to report purchases, restores, updates, errors and
 * fetched product or purchase lists to its listener.
 */
package purchase

import com.example.ad_lib.sdk.enums.ProductType
import com.example.ad_lib.sdk.models.BillingResponse
import com.example.ad_lib.sdk.models.ProductInfo
import com.example.ad_lib.sdk.models.PurchaseInfo

/**
 * What [BillingHelper] reports to PurchaseManager.
 */
interface PurchaseListener {
    fun onPurchased(purchaseInfo: PurchaseInfo)

    /**
     * Passes the reporting helper along with the failure response.
     */
    fun onError(billingClient: BillingHelper, billingResponse: BillingResponse)

    fun onRestored(purchaseInfoList: List<PurchaseInfo>)

    fun onPurchaseUpdated(purchaseInfo: PurchaseInfo)

    /**
     * Takes the product type as a String here, while onPurchasedProductsFetched takes a
     * ProductType.
     */
    fun onProductInfoFetched(productType: String, productInfoList: List<ProductInfo>)

    fun onPurchasedProductsFetched(productType: ProductType, purchases: List<PurchaseInfo>)
}
