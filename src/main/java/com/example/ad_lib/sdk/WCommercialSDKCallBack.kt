/*
 * Collects every result the ad, login, push, analytics and billing layers report back to the host
 * app, which implements this interface once and receives all outcomes through it. Callers that
 * omit the code argument send 2 for interstitial callbacks and 1 for rewarded-video callbacks.
 * Success and failure come through separate methods or a success flag, and failure messages may be
 * null.
 */
package com.example.ad_lib.sdk

import com.example.ad_lib.sdk.bean.FaceBookInfo
import com.example.ad_lib.sdk.enums.ProductType
import com.example.ad_lib.sdk.models.ProductInfo
import com.example.ad_lib.sdk.models.PurchaseInfo

/**
 * 广告统一回调
 */
interface WCommercialSDKCallBack {

    //bms配置回调
    fun onBMSConfigCallBack(
        success: Boolean,
        msg: String?
    )

    //facebook
    fun onFbSuccess(
        facebookResultBean: FaceBookInfo
    )

    /**
     * Cancellation has its own method with no message, so a cancel never reaches onFbError.
     */
    fun onFbCancel()

    /**
     * Unlike most failure callbacks here, the message is non-null.
     */
    fun onFbError(
        msg: String
    )

    /**
     * 分享
     */
    fun onShareCallBack(
        success: Boolean,
        msg: String?
    )

    /**
     * fcm 回调
     */
    fun onFCMTokenCallBack(
        success: Boolean,
        pushToken: String,
        msg: String?
    )

    /**
     * 插页广告消失回调
     */
    fun onInterstitialClose(code:Int = 2)

    /**
     * 插页广告展示成功回调
     */
    fun onInterstitialShow(code:Int = 2)

    /**
     * 插页广告展示失败回调
     */
    fun onInterstitialShowFail(msg:String?,code:Int = 2)

    /**
     * Banner广告成功回调
     */
    fun onBannerShow()


    /**
     * Banner广告消失回调
     */
    fun onBannerRemoved()


    /**
     * Banner广告展示失败回调
     */
    fun onBannerShowFail(msg:String?)


    /**
     * 卡片包广告
     */
    fun onCardAdShow()

    /**
     * The message is non-null here, while the banner failure message may be null.
     */
    fun onCardAdShowFail(msg:String)

    fun onCardAdRemoved()

    /**
     * 激励广告展示成功回调
     */
    fun onRewardVideoShow(code:Int = 1)


    /**
     * 激励广告展示失败回调
     */
    fun onRewardVideoShowFail(msg:String?, code:Int = 1)


    /**
     * 激励广告完整观看回调
     */
    fun onRewardVideoFinish(code:Int = 1)

    /**
     * 激励广告关闭回调
     */
    fun onRewardVideoClose(code:Int = 1)

    /**
     * This is the only member with a default empty body, so implementers may leave it out.
     */
    fun onAdjustCallBack(success: Boolean){

    }

    /**
     * 商店信息：产品信息查询成功
     */
    fun onProductsFetched(products: List<ProductInfo>)

    /**
     * 支付成功
     */
    fun onPurchaseSuccess(purchase: PurchaseInfo)

    /**
     * 支付失败
     * @param productId  商品id
     * @param responseCode  错误码
     * @param debugMessage  错误信息
     */
    fun onPurchaseFail(
        productId: String,
        responseCode: Int,
        debugMessage: String,
        message: String
    )

    /**
     * 获取已购商品集合
     * @param type  inApp或者subs
     */
    fun onPurchasedProductsFetched(
        type: ProductType,
        purchases: List<PurchaseInfo>
    )

    /**
     * Only a failure callback exists for review prompts, with a non-null message.
     */
    fun onReviewTriggerFail(msg: String)
}
