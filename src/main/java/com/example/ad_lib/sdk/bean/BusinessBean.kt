package com.example.ad_lib.sdk.bean

/**
 *@description: 业务以及关联appKey
 *
 */

data class BusinessBean (
    var name: String,       //业务名
    var appKey: String = "",     //appKey

)
