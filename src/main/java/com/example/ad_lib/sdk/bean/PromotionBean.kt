/*
 * Pairs a promoted package name with its priority weight, held as a Double.
 */
package com.example.ad_lib.sdk.bean

data class PromotionBean (
    // 优先级权重
    var weight : Double,
    // 推广包名
    var packName : String
)
