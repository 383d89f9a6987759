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

    fun init(application: Application) {
        val localApplication = AdSdk.application
        if (AdSdk.isMainProcess(application)) {
            AdSdk.initWithApplication(application)
        } else {
            SdkLogger.log(Strings.decode("", ""))
        }
    }

    fun registerSDKCallBack(activity: Activity, callBack: WCommercialSDKCallBack) {
        val localApplication = AdSdk.application
        if (AdSdk.isMainProcess(activity)) {
            AdSdk.initAds(activity, callBack)
        } else {
            SdkLogger.log(Strings.decode("", ""))
        }
    }

    fun hideBannerAd() {
        val localApplication = AdSdk.application
        AdSdk.onStartup()
    }

    fun requestFCMToken() {
        val localApplication = AdSdk.application
        AdSdk.fetchFcmToken(true)
    }
    fun showRewardAd() {
        val localApplication = AdSdk.application
        AdSdk.showRewardVideo()
    }

    fun subscribe(activity: Activity, url: String) {
        val localApplication = AdSdk.application
        AdSdk.showOpenAd(activity, url)
    }

    fun showMediationDebugger() {
        val localApplication = AdSdk.application
        AdSdk.showMediationDebugger2()
    }

    fun purchase(activity: Activity, url: String) {
        val localApplication = AdSdk.application
        AdSdk.showNativeAd(activity, url)
    }

    fun requestReview(activity: Activity) {
        val localApplication = AdSdk.application
        AdSdk.showConsentDialog(activity)
    }


    fun onResume(activity: Activity) {
        val localApplication = AdSdk.application
        AdSdk.onResume(activity)
    }

    fun onPause(activity: Activity) {
        val localApplication = AdSdk.application
        AdSdk.onPause(activity)
    }

    fun initFirebaseMessage(activity: Activity, intent: Intent) {
        val localApplication = AdSdk.application
        AdSdk.setPendingIntentAndRequest(activity, intent)
    }

    fun onActivityResult(requestCode : Int, resultCode : Int, data : Intent?) {
        val localApplication = AdSdk.application
        AdSdk.onActivityResult(requestCode, resultCode, data)
    }

    fun onRequestPermissionsResult(requestCode :  Int, permissions : Array<String>, grantResults :  IntArray) {
        val localApplication = AdSdk.application
        AdSdk.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    fun onDestroy() {
        val localApplication = AdSdk.application
        AdSdk.attributionTimer?.cancel()
        PurchaseManager.disconnect()
        AdStorage.clear()
    }

    fun loginFB() {
        if (!AdSdk.isInitialized) {
            SdkLogger.logWithTag(SdkLogger.defaultTag, Strings.decode("", ""))
            return
        }
        val activity = AdSdk.currentActivity.get()
        if (activity != null) {
            FacebookLogin.login(activity)
        }
    }

    /**
     * Share to
     */
    fun shareMessage(title: String, content: String, platform: ShareMethod) {
        val localApplication = AdSdk.application
        AdSdk.share(title, content, platform)
    }

    fun getUserPropertyCampaign(): String?{
        val localApplication = AdSdk.application
        return AdSdk.getAdjustCampaign()
    }

    fun getUserPropertyCreative(): String?{
        val localApplication = AdSdk.application
        return AdSdk.getAdjustCreative()
    }

    fun getFaceBookInfo(): FaceBookInfo? {
        val localApplication = AdSdk.application
        val json = EventTracker.getInstance().prefs.getString(Strings.decode("", ""), null)
        return if (!TextUtils.isEmpty(json)) JsonParser.fromJson(json, FaceBookInfo::class.java) else null
    }

    fun getOnlineConfig(): String? {
        val localApplication = AdSdk.application
        var config = RemoteConfigManager.getCachedConfig()
        if (config.isNullOrEmpty()) {
            config = RemoteConfigManager.loadAssetConfig()
        }
        return config
    }

    fun showBannerAd() {
        val localApplication = AdSdk.application
        AdSdk.showBannerAd(0)
    }

    /**
     * 展示广告
     */
    fun showBannerAd(position: Int) {
        val localApplication = AdSdk.application
        AdSdk.showBannerAd(position)
    }

    fun showInterAd() {
        val localApplication = AdSdk.application
        AdSdk.showInterstitialAd()
    }

    fun isSubscribeValid(url: String): Boolean {
        val localApplication = AdSdk.application
        return AdSdk.isAdAvailable(url)
    }

    fun vibrate(milliseconds: Long) {
        val localApplication = AdSdk.application
        if (!AdSdk.isInitialized) {
            SdkLogger.logWithTag(SdkLogger.defaultTag, Strings.decode("", ""))
            return
        }
        VibratorHelper.vibrate(AdSdk.application!!, milliseconds)
    }

    fun vibrate(pattern: LongArray, repeat: Int) {
        val localApplication = AdSdk.application
        AdSdk.vibrate(pattern, repeat)
    }

    fun vibrateCancel() {
        val localApplication = AdSdk.application
        if (!AdSdk.isInitialized) {
            SdkLogger.logWithTag(SdkLogger.defaultTag, Strings.decode("", ""))
            return
        }
        VibratorHelper.cancel(AdSdk.application!!)
    }

    fun isSplashAdDisable(): Boolean {
        val localApplication = AdSdk.application
        return AdSdk.isAdFlagEnabled()
    }

    fun setSplashAdDisable(isSplashAdDisable: Boolean) {
        val localApplication = AdSdk.application
        EventTracker.getInstance().putBoolean(isSplashAdDisable, Strings.decode("", ""))
    }

    fun getGaId():String {
        if (!AdSdk.isInitialized) {
            SdkLogger.logWithTag(SdkLogger.defaultTag, Strings.decode("", ""))
            return ""
        }

        if (TextUtils.isEmpty(AdIdManager.advertisingId)) {
            AdIdManager.advertisingId = EventTracker.getInstance().prefs.getString(Strings.decode("", ""), null)
        }
        return AdIdManager.advertisingId ?: ""
    }

    fun setOpenLog(open: Boolean) {
        val localApplication = AdSdk.application
        AdSdk.debugMode = open
    }

    fun getProductList(): MutableList<ProductInfo>? {
        val localApplication = AdSdk.application
        return PurchaseManager.productInfos
    }

    fun getPurchaseInfoList(): MutableList<PurchaseInfo> {
        val localApplication = AdSdk.application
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
        val localApplication = AdSdk.application
        return AdSdk.checkAppInstalled(orderId)
    }
}
