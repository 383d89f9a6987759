/*
 * The kinds of purchase BillingHelper reports when listing owned products.
 */
package com.example.ad_lib.sdk.enums

enum class ProductType {
    INAPP,
    SUBS,
    COMBINED
}
