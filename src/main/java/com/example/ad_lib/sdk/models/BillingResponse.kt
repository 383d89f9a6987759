/*
 * A billing error sent to PurchaseListener.onError: its type, Play code and message.
 */
package com.example.ad_lib.sdk.models

import com.example.ad_lib.sdk.enums.ErrorType

data class BillingResponse(
    val errorType: ErrorType,
    val responseCode: Int,
    val debugMessage: String,
)
