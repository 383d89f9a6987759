/*
 * Pairs a product id with its dollar price, held as a string, not a number.
 */
package com.example.ad_lib.sdk.bean

data class ProduceBean (
    // 商品id
    var productId : String,
    // 美元价格
    var dollar_price : String
)
