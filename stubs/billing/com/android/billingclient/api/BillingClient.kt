// Stand-in for Google Play Billing (com.android.billingclient) written for this project, not the vendor's code.
// It answers unpaid: it connects, gives details priced 0 USD for the ids asked, owns nothing, and every
// launchBillingFlow ends USER_CANCELED. Test-only hook: BillingClient.setNextPurchaseForTest(Purchase(json, signature))
// makes the next launchBillingFlow end OK with that purchase, which this client then owns (queryPurchasesAsync
// lists it, acknowledgePurchase marks it, consumeAsync removes it). Callbacks run on the main looper.
package com.android.billingclient.api

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper

class BillingClient private constructor(private val listener: PurchasesUpdatedListener) {
    object BillingResponseCode {
        const val SERVICE_DISCONNECTED = -1
        const val OK = 0
        const val USER_CANCELED = 1
        const val SERVICE_UNAVAILABLE = 2
        const val BILLING_UNAVAILABLE = 3
        const val ITEM_UNAVAILABLE = 4
        const val DEVELOPER_ERROR = 5
        const val ERROR = 6
        const val ITEM_ALREADY_OWNED = 7
        const val ITEM_NOT_OWNED = 8
    }

    object ProductType {
        const val INAPP = "inapp"
        const val SUBS = "subs"
    }

    class Builder internal constructor() {
        private lateinit var listener: PurchasesUpdatedListener
        fun setListener(listener: PurchasesUpdatedListener) = apply { this.listener = listener }
        fun enablePendingPurchases() = this
        /**
         * Building without setListener throws UninitializedPropertyAccessException here, while
         * Play Billing's build() throws IllegalArgumentException.
         */
        fun build() = BillingClient(listener)
    }

    private val main = Handler(Looper.getMainLooper())
    private val owned = ArrayList<Pair<String, Purchase>>()
    var isReady = false
        private set

    /**
     * onBillingServiceDisconnected is never called in this stub. No method here checks isReady, so
     * calls answer OK even before startConnection or after endConnection, where Play Billing
     * reports SERVICE_DISCONNECTED.
     */
    fun startConnection(listener: BillingClientStateListener) {
        main.post {
            isReady = true
            listener.onBillingSetupFinished(BillingResult(BillingResponseCode.OK))
        }
    }

    fun endConnection() {
        isReady = false
    }

    fun queryProductDetailsAsync(params: QueryProductDetailsParams, listener: ProductDetailsResponseListener) {
        val details = params.productList.map { ProductDetails(it.productId, it.productType) }
        main.post { listener.onProductDetailsResponse(BillingResult(BillingResponseCode.OK), details) }
    }

    fun launchBillingFlow(activity: Activity, params: BillingFlowParams): BillingResult {
        val purchase = nextPurchase
        nextPurchase = null
        main.post {
            if (purchase == null) {
                listener.onPurchasesUpdated(BillingResult(BillingResponseCode.USER_CANCELED), null)
            } else {
                // An already owned product is added again here, while Play Billing ends such a
                // flow with ITEM_ALREADY_OWNED.
                owned += params.productDetailsParamsList[0].productDetails.productType to purchase
                listener.onPurchasesUpdated(BillingResult(BillingResponseCode.OK), listOf(purchase))
            }
        }
        return BillingResult(BillingResponseCode.OK)
    }

    fun queryPurchasesAsync(params: QueryPurchasesParams, listener: PurchasesResponseListener) {
        val list = owned.filter { it.first == params.productType }.map { it.second }
        main.post { listener.onQueryPurchasesResponse(BillingResult(BillingResponseCode.OK), list) }
    }

    fun acknowledgePurchase(params: AcknowledgePurchaseParams, listener: AcknowledgePurchaseResponseListener) {
        main.post {
            val purchase = owned.find { it.second.purchaseToken == params.purchaseToken }?.second
            purchase?.isAcknowledged = true
            listener.onAcknowledgePurchaseResponse(result(purchase != null))
        }
    }

    fun consumeAsync(params: ConsumeParams, listener: ConsumeResponseListener) {
        main.post {
            val found = owned.removeAll { it.second.purchaseToken == params.purchaseToken }
            listener.onConsumeResponse(result(found), params.purchaseToken)
        }
    }

    private fun result(owned: Boolean) =
        BillingResult(if (owned) BillingResponseCode.OK else BillingResponseCode.ITEM_NOT_OWNED)

    companion object {
        private var nextPurchase: Purchase? = null

        // The context is ignored in this stub.
        @JvmStatic
        fun newBuilder(context: Context) = Builder()

        @JvmStatic
        fun setNextPurchaseForTest(purchase: Purchase?) {
            nextPurchase = purchase
        }
    }
}

class BillingResult internal constructor(val responseCode: Int, val debugMessage: String = "")

interface BillingClientStateListener {
    fun onBillingSetupFinished(billingResult: BillingResult)
    fun onBillingServiceDisconnected()
}

fun interface PurchasesUpdatedListener {
    fun onPurchasesUpdated(billingResult: BillingResult, purchases: List<Purchase>?)
}

fun interface ProductDetailsResponseListener {
    fun onProductDetailsResponse(billingResult: BillingResult, productDetailsList: List<ProductDetails>)
}

fun interface PurchasesResponseListener {
    fun onQueryPurchasesResponse(billingResult: BillingResult, purchases: List<Purchase>)
}

fun interface AcknowledgePurchaseResponseListener {
    fun onAcknowledgePurchaseResponse(billingResult: BillingResult)
}

fun interface ConsumeResponseListener {
    fun onConsumeResponse(billingResult: BillingResult, purchaseToken: String)
}
