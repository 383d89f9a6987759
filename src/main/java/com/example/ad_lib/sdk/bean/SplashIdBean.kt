/*
 * Pairs a splash ad id with its floor price; as a plain class, it has no value equality.
 */
package com.example.ad_lib.sdk.bean

class SplashIdBean (
    // 广告地价
    var floorPrice : Float,
    // 广告id
    var splashId : String
)
