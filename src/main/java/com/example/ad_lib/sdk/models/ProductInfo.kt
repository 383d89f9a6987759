/*
 * A product's id, its kind as assigned by BillingHelper, and its Play details. The two offer
 * properties read directly from productDetails on each access. BillingHelper takes the first
 * subscription offer's token when launching a purchase.
 */
package com.example.ad_lib.sdk.models

import com.android.billingclient.api.ProductDetails
import com.example.ad_lib.sdk.enums.SkuProductType

data class ProductInfo(
    val product: String,
    val skuProductType: SkuProductType,
    val productDetails: ProductDetails,
) {
    val oneTimePurchaseOfferDetails: ProductDetails.OneTimePurchaseOfferDetails?
        get() = productDetails.oneTimePurchaseOfferDetails

    val subscriptionOfferDetails: List<ProductDetails.SubscriptionOfferDetails>?
        get() = productDetails.subscriptionOfferDetails
}
