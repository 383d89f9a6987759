/*
 * Holds one token string paired with a list of long keys.
 */
package com.example.ad_lib.sdk.bean

data class AjConfig (
    var token:String,
    var key:List<Long>
)
