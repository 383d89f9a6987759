/*
 * Set ids and flags with the setters before start(), which builds the client and connects. A
 * successful setup fetches in-app details for consumable and non-consumable ids, then subscription
 * details, then queries owned purchases. Each step runs inside the previous one's continuation.
 * The products map filled by those fetches is the only source launch can buy from. Purchases from
 * onPurchasesUpdated and from the owned query pass through verified and then handle, which
 * consumes or acknowledges them as the flags say. Every failure goes through report to the log and
 * listener.onError.
 */
package purchase

import analytics.SdkLogger
import android.app.Activity
import android.content.Context
import android.util.Base64
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchasesParams
import com.example.ad_lib.sdk.enums.ErrorType
import com.example.ad_lib.sdk.enums.ProductType
import com.example.ad_lib.sdk.enums.SkuProductType
import com.example.ad_lib.sdk.models.BillingResponse
import com.example.ad_lib.sdk.models.ProductInfo
import com.example.ad_lib.sdk.models.PurchaseInfo
import text.Strings
import java.security.KeyFactory
import java.security.Signature
import java.security.spec.X509EncodedKeySpec

/**
 * Google Play Billing for PurchaseManager: connects, fetches the configured products and the owned
 * purchases, launches purchases, acknowledges / consumes them and reports through [PurchaseListener].
 * With a license key (Base64 X.509 RSA public key) only purchases whose signature verifies are accepted.
 */
class BillingHelper(private val context: Context, private val licenseKey: String?) {
    /**
     * skuType checks consumableIds first, then subscribeIds, so an id listed in both counts as
     * consumable. Ids in neither list count as non-consumable.
     */
    private var consumableIds: List<String> = emptyList()
    private var nonConsumableIds: List<String> = emptyList()
    private var subscribeIds: List<String> = emptyList()
    /**
     * pendingPurchases is read only in start, so enablePendingPurchases has effect only if called
     * before it.
     */
    private var pendingPurchases = false
    private var autoAcknowledge = false
    private var autoConsume = false
    private var listener: PurchaseListener? = null
    /**
     * client is set by start. Calling queryPurchases, a launch or endConnection before start
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var client: BillingClient
    /**
     * products is keyed by product id and filled by fetchProducts. A later fetch of the same id
     * overwrites the entry.
     */
    private val products = HashMap<String, ProductInfo>()

    /**
     * Each setter returns this helper, so configuration can be chained before start.
     */
    fun setConsumableIds(ids: List<String>) = apply { consumableIds = ids }

    fun setNonConsumableIds(ids: List<String>) = apply { nonConsumableIds = ids }

    fun setSubscribeIds(ids: List<String>) = apply { subscribeIds = ids }

    fun enablePendingPurchases() = apply { pendingPurchases = true }

    fun enableAutoAcknowledge() = apply { autoAcknowledge = true }

    fun enableAutoConsume() = apply { autoConsume = true }

    fun setPurchaseListener(listener: PurchaseListener) {
        this.listener = listener
    }

    /**
     * Products are fetched only when setup returns OK. After a failed setup the map stays empty,
     * so every launch reports PRODUCT_NOT_EXIST. A disconnect is only reported; nothing here
     * reconnects.
     */
    fun start(): BillingHelper {
        val builder = BillingClient.newBuilder(context)
            .setListener { result, purchases -> onPurchasesUpdated(result, purchases) }
        if (pendingPurchases) builder.enablePendingPurchases()
        client = builder.build()
        client.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                if (billingResult.responseCode != BillingResponseCode.OK) {
                    report(ErrorType.BILLING_ERROR, billingResult)
                    return
                }
                fetchProducts(BillingClient.ProductType.INAPP, consumableIds + nonConsumableIds) {
                    fetchProducts(BillingClient.ProductType.SUBS, subscribeIds) { queryOwned(false) }
                }
            }

            override fun onBillingServiceDisconnected() {
                report(ErrorType.CLIENT_DISCONNECTED, BillingResponseCode.SERVICE_DISCONNECTED, "Billing service disconnected")
            }
        })
        return this
    }

    fun launchPurchase(activity: Activity, productId: String) = launch(activity, productId, false)

    fun launchSubscription(activity: Activity, productId: String) = launch(activity, productId, true)

    /**
     * With restore true, onRestored receives the combined in-app and subscription purchases once
     * both queries finish.
     */
    fun queryPurchases() {
        if (client.isReady) {
            queryOwned(true)
        } else {
            report(ErrorType.CLIENT_NOT_READY, BillingResponseCode.SERVICE_DISCONNECTED, "Billing client not ready")
        }
    }

    fun endConnection() {
        client.endConnection()
    }

    /**
     * Empty ids still report an empty list and continue the chain. A failed query is reported but
     * next still runs, so a failure for one type does not stop the later steps.
     */
    private fun fetchProducts(type: String, ids: List<String>, next: () -> Unit) {
        // PurchaseManager tells the two product types apart by hidden strings.
        if (ids.isEmpty()) {
            listener?.onProductInfoFetched(Strings.decode("", ""), emptyList())
            next()
            return
        }
        val params = QueryProductDetailsParams.newBuilder().setProductList(ids.map {
            QueryProductDetailsParams.Product.newBuilder().setProductId(it).setProductType(type).build()
        }).build()
        client.queryProductDetailsAsync(params) { result, detailsList ->
            if (result.responseCode == BillingResponseCode.OK) {
                // skuType names the kind from the configured lists, not from the Play product
                // type.
                val infos = detailsList.map { ProductInfo(it.productId, skuType(it.productId), it) }
                infos.forEach { products[it.product] = it }
                listener?.onProductInfoFetched(Strings.decode("", ""), infos)
            } else {
                report(ErrorType.BILLING_ERROR, result)
            }
            next()
        }
    }

    /**
     * launch needs a ready client and a fetched product whose kind matches the call. For example,
     * launchPurchase on a subscription id finds no match and reports PRODUCT_NOT_EXIST. Only a
     * failed launch is reported here; the purchase outcome arrives later in onPurchasesUpdated.
     */
    private fun launch(activity: Activity, productId: String, subscription: Boolean) {
        if (!client.isReady) {
            report(ErrorType.CLIENT_NOT_READY, BillingResponseCode.SERVICE_DISCONNECTED, "Billing client not ready")
            return
        }
        val info = products[productId]?.takeIf { (it.skuProductType == SkuProductType.SUBSCRIPTION) == subscription }
        if (info == null) {
            report(ErrorType.PRODUCT_NOT_EXIST, BillingResponseCode.ITEM_UNAVAILABLE, "Product not found: $productId")
            return
        }
        val params = BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(info.productDetails)
        // Only subscription details carry offers, so the first offer's token is set only for
        // subscriptions.
        info.subscriptionOfferDetails?.firstOrNull()?.let { params.setOfferToken(it.offerToken) }
        val flow = BillingFlowParams.newBuilder().setProductDetailsParamsList(listOf(params.build())).build()
        val result = client.launchBillingFlow(activity, flow)
        if (result.responseCode != BillingResponseCode.OK) report(errorType(result.responseCode), result)
    }

    /**
     * A non-OK result or a null list is reported once, for example USER_CANCELED. Otherwise each
     * purchase is checked separately, and rejected ones are reported without blocking the rest.
     */
    private fun onPurchasesUpdated(result: BillingResult, purchases: List<Purchase>?) {
        if (result.responseCode != BillingResponseCode.OK || purchases == null) {
            report(errorType(result.responseCode), result)
            return
        }
        for (purchase in purchases) {
            if (verified(purchase)) {
                handle(purchase)
            } else {
                report(ErrorType.ERROR, BillingResponseCode.ERROR, "Purchase signature not verified: ${purchase.products}")
            }
        }
    }

    /**
     * The order of the branches matters. A purchase that is not yet PURCHASED, such as a pending
     * one, is only reported as a warning with code OK. A consumable is consumed first when
     * autoConsume is on, and otherwise passed straight to onPurchased with consuming left to the
     * caller. Other kinds are acknowledged when autoAcknowledge is on and they are unacknowledged;
     * any other case is reported as it is.
     */
    private fun handle(purchase: Purchase) {
        val info = toInfo(purchase)
        val consumable = info.skuProductType == SkuProductType.CONSUMABLE
        val token = purchase.purchaseToken
        when {
            purchase.purchaseState != Purchase.PurchaseState.PURCHASED -> report(
                if (consumable) ErrorType.CONSUME_WARNING else ErrorType.ACKNOWLEDGE_WARNING,
                BillingResponseCode.OK, "Purchase pending: ${info.product}"
            )

            consumable && autoConsume ->
                client.consumeAsync(ConsumeParams.newBuilder().setPurchaseToken(token).build()) { result, _ ->
                    if (result.responseCode == BillingResponseCode.OK) {
                        listener?.onPurchased(info)
                    } else {
                        report(ErrorType.CONSUME_ERROR, result)
                    }
                }

            consumable -> listener?.onPurchased(info)

            autoAcknowledge && !purchase.isAcknowledged ->
                client.acknowledgePurchase(AcknowledgePurchaseParams.newBuilder().setPurchaseToken(token).build()) { result ->
                    if (result.responseCode == BillingResponseCode.OK) {
                        // info was built before acknowledging, so it is copied with isAcknowledged
                        // set to true.
                        listener?.onPurchaseUpdated(info.copy(isAcknowledged = true))
                    } else {
                        report(ErrorType.ACKNOWLEDGE_ERROR, result)
                    }
                }

            else -> listener?.onPurchaseUpdated(info)
        }
    }

    /**
     * queryOwned collects the in-app purchases, then the subscriptions, into one list. next runs
     * even when a query fails, so onRestored receives whatever succeeded.
     */
    private fun queryOwned(restore: Boolean) {
        val all = ArrayList<PurchaseInfo>()
        queryOwned(BillingClient.ProductType.INAPP, ProductType.INAPP, all) {
            queryOwned(BillingClient.ProductType.SUBS, ProductType.SUBS, all) {
                if (restore) listener?.onRestored(all)
            }
        }
    }

    private fun queryOwned(type: String, productType: ProductType, all: MutableList<PurchaseInfo>, next: () -> Unit) {
        client.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(type).build()) { result, purchases ->
            if (result.responseCode == BillingResponseCode.OK) {
                // Purchases that fail verification are dropped here without a listener report.
                val owned = purchases.filter { verified(it) }
                val infos = owned.map { toInfo(it) }
                all += infos
                listener?.onPurchasedProductsFetched(productType, infos)
                // Purchases not yet acknowledged / consumed (e.g. finished while the app was gone).
                owned.filter {
                    // The first product's kind decides which auto flag applies. For example, an
                    // unacknowledged consumable with autoConsume off is listed but not handled
                    // here.
                    it.purchaseState == Purchase.PurchaseState.PURCHASED && !it.isAcknowledged &&
                        if (skuType(it.products[0]) == SkuProductType.CONSUMABLE) autoConsume else autoAcknowledge
                }.forEach { handle(it) }
            } else {
                report(ErrorType.FETCH_PURCHASED_PRODUCTS_ERROR, result)
            }
            next()
        }
    }

    /**
     * Only the first product of a purchase is used. productInfo is null when that product's
     * details were not fetched.
     */
    private fun toInfo(purchase: Purchase): PurchaseInfo {
        val id = purchase.products[0]
        return PurchaseInfo(id, purchase.quantity, skuType(id), purchase.originalJson, purchase.isAcknowledged, products[id])
    }

    private fun skuType(productId: String) = when (productId) {
        in consumableIds -> SkuProductType.CONSUMABLE
        in subscribeIds -> SkuProductType.SUBSCRIPTION
        else -> SkuProductType.NON_CONSUMABLE
    }

    /**
     * With no license key, every purchase passes. Otherwise the SHA1withRSA signature over the
     * UTF-8 bytes of originalJson must verify. Any exception, such as a malformed key or bad
     * Base64, gives false, which then rejects every purchase.
     */
    private fun verified(purchase: Purchase): Boolean {
        if (licenseKey.isNullOrBlank()) return true
        return try {
            val spec = X509EncodedKeySpec(Base64.decode(licenseKey, Base64.DEFAULT))
            Signature.getInstance("SHA1withRSA").run {
                initVerify(KeyFactory.getInstance("RSA").generatePublic(spec))
                update(purchase.originalJson.toByteArray())
                verify(Base64.decode(purchase.signature, Base64.DEFAULT))
            }
        } catch (e: Exception) {
            SdkLogger.log("Purchase signature check failed: $e")
            false
        }
    }

    /**
     * errorType maps Play response codes to ErrorType. Codes not listed here, such as
     * FEATURE_NOT_SUPPORTED, become ERROR.
     */
    private fun errorType(code: Int) = when (code) {
        BillingResponseCode.USER_CANCELED -> ErrorType.USER_CANCELED
        BillingResponseCode.SERVICE_UNAVAILABLE -> ErrorType.SERVICE_UNAVAILABLE
        BillingResponseCode.BILLING_UNAVAILABLE -> ErrorType.BILLING_UNAVAILABLE
        BillingResponseCode.ITEM_UNAVAILABLE -> ErrorType.ITEM_UNAVAILABLE
        BillingResponseCode.DEVELOPER_ERROR -> ErrorType.DEVELOPER_ERROR
        BillingResponseCode.ITEM_ALREADY_OWNED -> ErrorType.ITEM_ALREADY_OWNED
        BillingResponseCode.ITEM_NOT_OWNED -> ErrorType.ITEM_NOT_OWNED
        BillingResponseCode.SERVICE_DISCONNECTED -> ErrorType.CLIENT_DISCONNECTED
        else -> ErrorType.ERROR
    }

    private fun report(type: ErrorType, result: BillingResult) = report(type, result.responseCode, result.debugMessage)

    /**
     * Every error path logs first and then notifies the listener with this helper as the source.
     */
    private fun report(type: ErrorType, code: Int, message: String) {
        SdkLogger.log("Billing $type ($code): $message")
        listener?.onError(this, BillingResponse(type, code, message))
    }
}
