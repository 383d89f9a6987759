/*
 * Serves as the public entry point that a host app calls, and passes nearly every call on to
 * AdSdk, PurchaseManager, FacebookLogin, VibratorHelper, RemoteConfigManager or EventTracker. The
 * expected order is init from the Application, then registerSDKCallBack from an Activity, then
 * forwarding of Activity lifecycle and result callbacks, then onDestroy to tear down. Some methods
 * check AdSdk.isInitialized first; if it is false, they log and return early, or return an empty
 * value, instead of touching state that is not ready.
 */
package com.example.ad_lib.sdk

import app.config.RemoteConfigManager

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.text.TextUtils

import text.Strings

import ad.manager.AdSdk

import com.example.ad_lib.sdk.bean.FaceBookInfo
import com.example.ad_lib.sdk.enums.ShareMethod
import com.example.ad_lib.sdk.models.ProductInfo
import com.example.ad_lib.sdk.models.PurchaseInfo

import purchase.PurchaseManager

import facebook.FacebookLogin

import analytics.EventTracker
import analytics.JsonParser
import analytics.SdkLogger
import analytics.AdIdManager
import analytics.VibratorHelper

import ad.manager.AdStorage

object WCommercialSDK {

    /**
     * Only the main process initializes AdSdk; any other process of the app just logs and skips
     * setup.
     */
    fun init(application: Application) {
        if (AdSdk.isMainProcess(application)) {
            AdSdk.initWithApplication(application)
        } else {
            SdkLogger.log(Strings.decode("", ""))
        }
    }

    /**
     * Uses the same main-process guard as init; the callback is handed to AdSdk.initAds together
     * with the Activity.
     */
    fun registerSDKCallBack(activity: Activity, callBack: WCommercialSDKCallBack) {
        if (AdSdk.isMainProcess(activity)) {
            AdSdk.initAds(activity, callBack)
        } else {
            SdkLogger.log(Strings.decode("", ""))
        }
    }

    fun hideBannerAd() {
        AdSdk.hideBannerAd()
    }

    fun requestFCMToken() {
        AdSdk.fetchFcmToken(true)
    }
    fun showRewardAd() {
        AdSdk.showRewardVideo()
    }

    fun subscribe(activity: Activity, url: String) {
        AdSdk.startSubscription(activity, url)
    }

    fun showMediationDebugger() {
        AdSdk.showMediationDebugger()
    }

    fun purchase(activity: Activity, url: String) {
        AdSdk.startPurchase(activity, url)
    }

    fun requestReview(activity: Activity) {
        AdSdk.requestReview(activity)
    }


    fun onResume(activity: Activity) {
        AdSdk.onResume(activity)
    }

    fun onPause(activity: Activity) {
        AdSdk.onPause(activity)
    }

    fun initFirebaseMessage(activity: Activity, intent: Intent) {
        AdSdk.setPendingIntentAndRequest(activity, intent)
    }

    fun onActivityResult(requestCode : Int, resultCode : Int, data : Intent?) {
        AdSdk.onActivityResult(requestCode, resultCode, data)
    }

    fun onRequestPermissionsResult(requestCode :  Int, permissions : Array<String>, grantResults :  IntArray) {
        AdSdk.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    /**
     * Cancels the attribution timer if one exists, disconnects PurchaseManager and clears
     * AdStorage.
     */
    fun onDestroy() {
        AdSdk.attributionTimer?.cancel()
        PurchaseManager.disconnect()
        AdStorage.clear()
    }

    fun loginFB() {
        if (!AdSdk.isInitialized) {
            SdkLogger.logWithTag(SdkLogger.defaultTag, Strings.decode("", ""))
            return
        }
        // currentActivity is read through get(); if no Activity is held, the login is skipped
        // silently.
        val activity = AdSdk.currentActivity.get()
        if (activity != null) {
            FacebookLogin.login(activity)
        }
    }

    /**
     * Share to
     */
    fun shareMessage(title: String, content: String, platform: ShareMethod) {
        AdSdk.share(title, content, platform)
    }

    fun getUserPropertyCampaign(): String?{
        return AdSdk.getAdjustCampaign()
    }

    fun getUserPropertyCreative(): String?{
        return AdSdk.getAdjustCreative()
    }

    fun getFaceBookInfo(): FaceBookInfo? {
        val json = EventTracker.getInstance().prefs.getString(Strings.decode("", ""), null)
        // A missing or empty stored string gives null; otherwise the JSON is parsed into
        // FaceBookInfo.
        return if (!TextUtils.isEmpty(json)) JsonParser.fromJson(json, FaceBookInfo::class.java) else null
    }

    fun getOnlineConfig(): String? {
        var config = RemoteConfigManager.getCachedConfig()
        // The cached remote config is preferred; the bundled asset config is used only when it is
        // null or empty, and the result can still be null.
        if (config.isNullOrEmpty()) {
            config = RemoteConfigManager.loadAssetConfig()
        }
        return config
    }

    fun showBannerAd() {
        // The parameterless overload uses position 0.
        AdSdk.showBannerAd(0)
    }

    /**
     * 展示广告
     */
    fun showBannerAd(position: Int) {
        AdSdk.showBannerAd(position)
    }

    fun showInterAd() {
        AdSdk.showInterstitialAd()
    }

    fun isSubscribeValid(url: String): Boolean {
        return AdSdk.isSubscribedProduct(url)
    }

    fun vibrate(milliseconds: Long) {
        if (!AdSdk.isInitialized) {
            SdkLogger.logWithTag(SdkLogger.defaultTag, Strings.decode("", ""))
            return
        }
        // Unlike vibrate(pattern, repeat), this overload needs the SDK to be initialized, because
        // it reads AdSdk.application.
        VibratorHelper.vibrate(AdSdk.application!!, milliseconds)
    }

    fun vibrate(pattern: LongArray, repeat: Int) {
        AdSdk.vibrate(pattern, repeat)
    }

    fun vibrateCancel() {
        if (!AdSdk.isInitialized) {
            SdkLogger.logWithTag(SdkLogger.defaultTag, Strings.decode("", ""))
            return
        }
        VibratorHelper.cancel(AdSdk.application!!)
    }

    fun isSplashAdDisable(): Boolean {
        return AdSdk.isSplashAdDisabled()
    }

    fun setSplashAdDisable(isSplashAdDisable: Boolean) {
        // EventTracker.putBoolean takes the value first and the key second.
        EventTracker.getInstance().putBoolean(isSplashAdDisable, Strings.decode("", ""))
    }

    fun getGaId():String {
        if (!AdSdk.isInitialized) {
            SdkLogger.logWithTag(SdkLogger.defaultTag, Strings.decode("", ""))
            return ""
        }

        // When advertisingId is null or empty, it is filled from stored preferences; if that is
        // still null, the method returns an empty string.
        if (TextUtils.isEmpty(AdIdManager.advertisingId)) {
            AdIdManager.advertisingId = EventTracker.getInstance().prefs.getString(Strings.decode("", ""), null)
        }
        return AdIdManager.advertisingId ?: ""
    }

    fun setOpenLog(open: Boolean) {
        AdSdk.debugMode = open
    }

    fun getProductList(): MutableList<ProductInfo>? {
        return PurchaseManager.productInfos
    }

    fun getPurchaseInfoList(): MutableList<PurchaseInfo> {
        // Builds a new list each call, with non-consumable purchases first and subscription
        // purchases after them, so changing the result does not change PurchaseManager's lists.
        val orders: MutableList<PurchaseInfo> = mutableListOf()

        val consumablePurchases = PurchaseManager.nonConsumablePurchases
        if (consumablePurchases.isNotEmpty()) {
            orders.addAll(consumablePurchases)
        }
        val subscriptionPurchases = PurchaseManager.subscriptionPurchases
        if (subscriptionPurchases.isNotEmpty()) {
            orders.addAll(subscriptionPurchases)
        }
        return orders
    }

    fun isNonConsumablePurchased(orderId: String): Boolean {
        return AdSdk.hasPurchased(orderId)
    }
}
