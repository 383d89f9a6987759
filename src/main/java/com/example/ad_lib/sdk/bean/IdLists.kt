package com.example.ad_lib.sdk.bean

// Remote config lists of [value, id] pairs, as Gson reads them.
class SplashIdList : ArrayList<ArrayList<String>>()

class NativeIdList : ArrayList<ArrayList<String>>()

class PromotionWeightList : ArrayList<ArrayList<String>>()
