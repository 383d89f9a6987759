/*
 * Pairs a native ad id with its floor price; as a plain class, it has no value equality.
 */
package com.example.ad_lib.sdk.bean

class NativeIdBean(
    // 广告地价
    var floorPrice : Float,
    // 广告id
    var nativeId : String
)
