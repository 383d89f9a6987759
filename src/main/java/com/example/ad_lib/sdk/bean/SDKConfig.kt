package com.example.ad_lib.sdk.bean

data class SDKConfig (
    //广告请求时appkey
    var isAppKey : String,
    //广告请求
    var requestConfig : RequestConfig,
    //AJ参数配置
    var ajConfig : AjConfig,
    //TD参数配置
    var thConfig : ThinkingConfig?,
    //内购参数配置
    var gpConfig : GpConfig,
    //需要屏蔽应用的包名 [包名]
    var fool : List<String>?
)
