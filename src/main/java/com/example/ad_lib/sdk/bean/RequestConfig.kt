/*
 * Wraps a single app name; as a data class, it gets value equality and copy().
 */
package com.example.ad_lib.sdk.bean

data class RequestConfig(
    //广告请求时app名称
    var app_name : String
)
