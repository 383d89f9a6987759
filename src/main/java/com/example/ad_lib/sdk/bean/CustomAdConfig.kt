/*
 * Holds one custom ad's text, image, video and link fields, its rating and weight, and
 * minRam/maxRam bounds, all as mutable data-class properties.
 */
package com.example.ad_lib.sdk.bean

data class CustomAdConfig(
    var adDescription: String,
    var adTitle: String,
    var appIconUrl: String,
    var appName: String,
    var backgroundUrl: String,
    var bannerUrl: String,
    var deepLink: String,
    var packName: String,
    var privacyUrl: String,
    var rating: Float,
    var videoUrl: String,
    var weight: Double,

    var minRam: Double,
    var maxRam: Double
)
