/*
 * One purchase as BillingHelper reports it. productInfo is null when that product's details were
 * not fetched.
 */
package com.example.ad_lib.sdk.models

import com.example.ad_lib.sdk.enums.SkuProductType

data class PurchaseInfo(
    val product: String,
    val quantity: Int,
    val skuProductType: SkuProductType,
    val originalJson: String,
    val isAcknowledged: Boolean,
    val productInfo: ProductInfo?,
)
