/*
 * Hooks the SDK into this activity's lifecycle and gives it a host callback to call. onCreate
 * registers the activity together with PrintingCallBack. onResume and onPause forward to
 * WCommercialSDK. PrintingCallBack implements each WCommercialSDKCallBack method the same way: it
 * formats the method name and its arguments into one string and hands that string to print.
 */
package example

import android.app.Activity
import android.os.Bundle
import com.example.ad_lib.sdk.WCommercialSDK
import com.example.ad_lib.sdk.WCommercialSDKCallBack
import com.example.ad_lib.sdk.bean.FaceBookInfo
import com.example.ad_lib.sdk.enums.ProductType
import com.example.ad_lib.sdk.models.ProductInfo
import com.example.ad_lib.sdk.models.PurchaseInfo

// The game's Activity: registers a callback that prints (and keeps) each call it gets.
class HostActivity : Activity() {
    /**
     * registerSDKCallBack receives both this activity and the singleton callback, so any activity
     * that registers shares the same calls list.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        WCommercialSDK.registerSDKCallBack(this, PrintingCallBack)
    }

    override fun onResume() {
        super.onResume()
        WCommercialSDK.onResume(this)
    }

    override fun onPause() {
        // The SDK's pause runs before super.onPause. This mirrors onResume, where the SDK's resume
        // runs after super.onResume, so the SDK's work sits inside the activity's resumed span.
        WCommercialSDK.onPause(this)
        super.onPause()
    }

    /**
     * PrintingCallBack is an object, so there is one instance per process. calls is never cleared,
     * so it holds every callback since the process started, across activities and test runs in the
     * same process.
     */
    object PrintingCallBack : WCommercialSDKCallBack {
        val calls = mutableListOf<String>()

        /**
         * The call is appended before it is printed, so the order of calls matches the order of
         * the printed lines.
         */
        private fun print(call: String) {
            calls.add(call)
            println("callback: $call")
        }

        override fun onBMSConfigCallBack(success: Boolean, msg: String?) = print("onBMSConfigCallBack($success, $msg)")
        override fun onFbSuccess(facebookResultBean: FaceBookInfo) = print("onFbSuccess($facebookResultBean)")
        override fun onFbCancel() = print("onFbCancel()")
        override fun onFbError(msg: String) = print("onFbError($msg)")
        override fun onShareCallBack(success: Boolean, msg: String?) = print("onShareCallBack($success, $msg)")
        override fun onFCMTokenCallBack(success: Boolean, pushToken: String, msg: String?) = print("onFCMTokenCallBack($success, $pushToken, $msg)")
        override fun onInterstitialClose(code: Int) = print("onInterstitialClose($code)")
        override fun onInterstitialShow(code: Int) = print("onInterstitialShow($code)")
        override fun onInterstitialShowFail(msg: String?, code: Int) = print("onInterstitialShowFail($msg, $code)")
        override fun onBannerShow() = print("onBannerShow()")
        override fun onBannerRemoved() = print("onBannerRemoved()")
        override fun onBannerShowFail(msg: String?) = print("onBannerShowFail($msg)")
        override fun onCardAdShow() = print("onCardAdShow()")
        override fun onCardAdShowFail(msg: String) = print("onCardAdShowFail($msg)")
        override fun onCardAdRemoved() = print("onCardAdRemoved()")
        override fun onRewardVideoShow(code: Int) = print("onRewardVideoShow($code)")
        override fun onRewardVideoShowFail(msg: String?, code: Int) = print("onRewardVideoShowFail($msg, $code)")
        override fun onRewardVideoFinish(code: Int) = print("onRewardVideoFinish($code)")
        override fun onRewardVideoClose(code: Int) = print("onRewardVideoClose($code)")
        override fun onAdjustCallBack(success: Boolean) = print("onAdjustCallBack($success)")
        /**
         * Only the product ids are shown, for example onProductsFetched([a, b]), not the full Play
         * details.
         */
        override fun onProductsFetched(products: List<ProductInfo>) = print("onProductsFetched(${products.map { it.product }})")
        override fun onPurchaseSuccess(purchase: PurchaseInfo) = print("onPurchaseSuccess(${purchase.product})")
        override fun onPurchaseFail(productId: String, responseCode: Int, debugMessage: String, message: String) =
            print("onPurchaseFail($productId, $responseCode, $debugMessage, $message)")
        /**
         * Only the number of purchases is shown, not their contents.
         */
        override fun onPurchasedProductsFetched(type: ProductType, purchases: List<PurchaseInfo>) =
            print("onPurchasedProductsFetched($type, ${purchases.size})")
        override fun onReviewTriggerFail(msg: String) = print("onReviewTriggerFail($msg)")
    }
}
