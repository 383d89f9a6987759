package com.example.ad_lib.sdk.bean

/**
 *@description: 广告位配置结构类
 */

data class AdConfigBean (
    var name: String,//渠道码
    var type: String,//广告类型
    var business: String, //广告业务
    var adPosition: String, //广告位值
)
