// Stand-in for Google Play Billing's ProductDetails written for this project, not the vendor's code:
// every product is offered at 0 USD (one-time for "inapp", one offer with one pricing phase for "subs").
package com.android.billingclient.api

class ProductDetails internal constructor(val productId: String, internal val productType: String) {
    val oneTimePurchaseOfferDetails =
        if (productType == BillingClient.ProductType.INAPP) OneTimePurchaseOfferDetails() else null
    val subscriptionOfferDetails =
        if (productType == BillingClient.ProductType.SUBS) listOf(SubscriptionOfferDetails("offer-$productId")) else null

    class OneTimePurchaseOfferDetails internal constructor() {
        val priceAmountMicros = 0L
        val priceCurrencyCode = "USD"
    }

    class SubscriptionOfferDetails internal constructor(val offerToken: String) {
        val pricingPhases = PricingPhases()
    }

    class PricingPhases internal constructor() {
        val pricingPhaseList = listOf(PricingPhase())
    }

    class PricingPhase internal constructor() {
        val priceAmountMicros = 0L
        val priceCurrencyCode = "USD"
    }
}
