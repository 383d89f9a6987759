// Stand-in for Google Play Billing's Purchase written for this project, not the vendor's code. It reads
// originalJson: "productId", "quantity" (default 1), "purchaseToken", "acknowledged", "purchaseState"
// (0 or absent = purchased, any other value = pending).
package com.android.billingclient.api

import org.json.JSONObject

class Purchase(val originalJson: String, val signature: String) {
    private val json = JSONObject(originalJson)
    val products = listOf(json.getString("productId"))
    val quantity = json.optInt("quantity", 1)
    val purchaseToken: String = json.optString("purchaseToken")
    val purchaseState = if (json.optInt("purchaseState") == 0) PurchaseState.PURCHASED else PurchaseState.PENDING
    var isAcknowledged = json.optBoolean("acknowledged")
        internal set

    object PurchaseState {
        const val PURCHASED = 1
        const val PENDING = 2
    }
}
