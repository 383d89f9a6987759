package com.example.ad_lib.sdk.bean

/**
 * thinking data 的接入参数
 */
data class ThinkingConfig (
    //APP_ID
    var app_id : String,
    //服务端
    var server_url : String
)
