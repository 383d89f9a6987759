package com.example.ad_lib.sdk.bean

data class GpConfig (
    //是否开始内购
    var isNeedPurchase : Boolean,
    //Google Play的License key
    var license_key : String?,
    // 消耗型商品id
    var consumableIds : List<ProduceBean>?,
    // 非消耗型商品id
    var nonConsumableIds : List<ProduceBean>?,
    // 订阅型商品id
    var subscribeIds : List<ProduceBean>?,
    // AJ内购上报的事件名称
    var adjust_event_key : String?
)
