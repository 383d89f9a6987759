package com.example.ad_lib.sdk.bean

// Remote config lists of [value, id] pairs, as Gson reads them.
class SplashIdList : ArrayList<ArrayList<Any>>()

class NativeIdList : ArrayList<ArrayList<Any>>()

class PromotionWeightList : ArrayList<ArrayList<Any>>()
