/*
 * Wraps a billing helper as a process-wide singleton. It reads product ids and configured prices
 * from a GpConfig, starts the helper once, and routes its callbacks to the SDK callback, analytics
 * and revenue reporting. init must finish before startPurchase, startSubscription or
 * restorePurchases do any work; before that, purchase calls report a failure at once and restore
 * is ignored. Listener callbacks fill the shared lists nonConsumablePurchases,
 * subscriptionPurchases and productInfos, which isSubscribedProduct reads. Purchase events are
 * stored by key in EventTracker so that hasPurchased can answer later. pendingProduct carries the
 * id of the last launched flow so error callbacks can name it.
 */
package purchase

import ad.manager.AdSdk
import analytics.AnalyticsTracker
import analytics.EventTracker
import analytics.SdkLogger
import analytics.ToastHelper
import android.app.Activity
import android.app.Application
import android.text.TextUtils
import text.Strings
import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustEvent
import com.example.ad_lib.sdk.FoolTools
import com.example.ad_lib.sdk.bean.GpConfig
import com.example.ad_lib.sdk.bean.ProduceBean
import com.example.ad_lib.sdk.enums.ErrorType
import com.example.ad_lib.sdk.enums.ProductType
import com.example.ad_lib.sdk.enums.SkuProductType
import com.example.ad_lib.sdk.models.BillingResponse
import com.example.ad_lib.sdk.models.ProductInfo
import com.example.ad_lib.sdk.models.PurchaseInfo

/**
 * Being an object, one instance holds every list and flag for the process, so a repeated init is
 * ignored rather than building a second helper.
 */
object PurchaseManager {
    // BillingHelper实例，处理内购的底层逻辑
    private lateinit var billingClient: BillingHelper

    // 用于存储非消耗品（Non-Consumable）的购买记录
    val nonConsumablePurchases = ArrayList<PurchaseInfo>()

    // 用于存储订阅商品（Subscription）的购买记录
    val subscriptionPurchases = ArrayList<PurchaseInfo>()

    // 存储商品信息
    val productInfos = ArrayList<ProductInfo>()

    // 商品ID与配置价格的映射
    val productPrices = HashMap<String, String>()
    // 用于标记是否已初始化
    private var initialized = false

    /**
     * Marks which product-type keys have delivered product info; onProductsFetched fires only when
     * both keys are true.
     */
    private val fetchFlags: HashMap<String, Boolean> = HashMap()

    /**
     * Set on each launch and never cleared in this object, so an error callback always refers to
     * the most recently launched product, or null if none was launched.
     */
    private var pendingProduct: String? = null

    /**
     * 初始化内购模块
     *
     * @param application 应用程序上下文
     * @param config 内购配置
     */
    fun init(application: Application, config: GpConfig?) {
        // 如果配置为空，直接返回，不初始化内购
        if (config == null) {
            // Returns without setting initialized, so a later call with a real config can still
            // initialize.
            SdkLogger.logWithTag(
                Strings.decode("", ""),
                Strings.decode("", "")
            )
            return
        }

        // 如果已经初始化过了，直接返回
        if (initialized) {
            // Guards against building and starting a second helper and registering a second
            // listener.
            return
        }

        // 未启用内购时直接返回，不初始化内购
        if (!config.isNeedPurchase) {
            // initialized stays false here too, so startPurchase and startSubscription will report
            // failure code 999999.
            SdkLogger.logWithTag(
                Strings.decode("", ""),
                Strings.decode("", "")
            )
            return
        }


        // Each of the three lists is built the same way. The id is trimmed before it goes to the
        // helper, and the trimmed dollar_price is stored under productId. If one id appears in
        // several lists, the later list's price overwrites the earlier one; subscriptions are
        // written last.
        val consumableIds: MutableList<String> = ArrayList()
        val consumableBeanList: List<ProduceBean>? = config.consumableIds
        if (consumableBeanList != null) {
            for (consumableIdsBean in consumableBeanList){
                productPrices[consumableIdsBean.productId]=consumableIdsBean.dollar_price.trim()
                consumableIds.add(consumableIdsBean.productId.trim())
            }
        }
        val nonConsumableIds:MutableList<String> = ArrayList()
        val nonConsumableBeanList:List<ProduceBean>? = config.nonConsumableIds
        if (nonConsumableBeanList != null) {
            for (nonConsumableIdsBean in nonConsumableBeanList){
                productPrices[nonConsumableIdsBean.productId]=nonConsumableIdsBean.dollar_price.trim()
                nonConsumableIds.add(nonConsumableIdsBean.productId.trim())
            }
        }
        val subscribeIds:MutableList<String> = ArrayList()
        val subscribeIdsBeanList:List<ProduceBean>? = config.subscribeIds
        if (subscribeIdsBeanList != null) {
            for (subscribeIdsBean in subscribeIdsBeanList){
                productPrices[subscribeIdsBean.productId]=subscribeIdsBean.dollar_price.trim()
                subscribeIds.add(subscribeIdsBean.productId.trim())
            }
        }

        // A present license_key is trimmed and passed in; otherwise the helper gets null. Both
        // chains set the same id lists and options and call start().
        billingClient = config.license_key?.let { licenseKey ->
            BillingHelper(application, licenseKey.trim())
                .setConsumableIds(consumableIds)
                .setNonConsumableIds(nonConsumableIds)
                .setSubscribeIds(subscribeIds)
                .enablePendingPurchases() // 如果支持待处理购买
                .enableAutoAcknowledge() // 如果支持自动确认
                .enableAutoConsume() // 如果支持自动消费
                .start()
        } ?: BillingHelper(application, null)
            .setConsumableIds(consumableIds)
            .setNonConsumableIds(nonConsumableIds)
            .setSubscribeIds(subscribeIds)
            .enablePendingPurchases() // 如果支持待处理购买
            .enableAutoAcknowledge() // 如果支持自动确认
            .enableAutoConsume() // 如果支持自动消费
            .start()

        // Every change to the shared lists happens inside this listener, not in the public
        // methods.
        billingClient.setPurchaseListener(object : PurchaseListener {
            // Records the purchase event key for any product type, but, unlike onPurchaseUpdated,
            // adds nothing to nonConsumablePurchases or subscriptionPurchases.
            override fun onPurchased(purchaseInfo: PurchaseInfo) {
                SdkLogger.logWithTag(
                    Strings.decode("", ""),
                    Strings.decode("", "")
                            + purchaseInfo.product
                )
                logPurchaseEvent(purchaseInfo.product)
                AdSdk.callBack?.onPurchaseSuccess(purchaseInfo)
                AnalyticsTracker.trackStringProperty(purchaseInfo.product)
                reportRevenue(purchaseInfo)
                AdSdk.postDismissLoading()
            }

            override fun onError(billingClient: BillingHelper, billingResponse: BillingResponse) {

                // The listed error types add no log line here; any other type gets one extra log
                // before the detailed log below, which runs for every error.
                when (billingResponse.errorType) {
                    ErrorType.ERROR,
                    ErrorType.BILLING_ERROR,
                    ErrorType.DEVELOPER_ERROR,
                    ErrorType.ITEM_ALREADY_OWNED,
                    ErrorType.CLIENT_NOT_READY,
                    ErrorType.ITEM_NOT_OWNED,
                    ErrorType.USER_CANCELED,
                    ErrorType.SERVICE_UNAVAILABLE,
                    ErrorType.BILLING_UNAVAILABLE,
                    ErrorType.ITEM_UNAVAILABLE,
                    ErrorType.CLIENT_DISCONNECTED,
                    ErrorType.PRODUCT_NOT_EXIST,
                    ErrorType.CONSUME_ERROR,
                    ErrorType.CONSUME_WARNING,
                    ErrorType.ACKNOWLEDGE_ERROR,
                    ErrorType.ACKNOWLEDGE_WARNING,
                    ErrorType.FETCH_PURCHASED_PRODUCTS_ERROR -> {
                        // 已知错误类型在此不单独记录
                    }

                    else -> SdkLogger.logWithTag(
                        Strings.decode("", ""),
                        Strings.decode("", "")
                    )
                }
                SdkLogger.logWithTag(
                    Strings.decode("", ""),
                    Strings.decode("", "") + billingResponse.errorType
                            + Strings.decode("", "") + billingResponse.responseCode
                            + Strings.decode("", "") + billingResponse.debugMessage
                )

                // BILLING_ERROR is only logged: no toast, no failure callback and no dismissal of
                // loading. Every other type tracks the pending product with the error, shows a
                // toast and reports onPurchaseFail.
                if (ErrorType.BILLING_ERROR != billingResponse.errorType) {
                    pendingProduct?.let {
                        AnalyticsTracker.trackTripleEvent(
                            it, billingResponse.errorType.toString(), billingResponse.debugMessage
                        )
                    }
                    // TextUtils.isEmpty is true for null or "", so the toast falls back to the
                    // error type name when there is no debug message.
                    if (TextUtils.isEmpty(billingResponse.debugMessage)) {
                        ToastHelper.showToast(billingResponse.errorType.toString())
                    } else {
                        ToastHelper.showToast(billingResponse.debugMessage)
                    }
                    // An empty product id is passed when no flow has been launched since the
                    // process started.
                    AdSdk.callBack?.onPurchaseFail(
                        pendingProduct ?: "",
                        billingResponse.responseCode,
                        billingResponse.errorType.toString(),
                        billingResponse.debugMessage
                    )
                    AdSdk.postDismissLoading()
                }

            }

            // Only logs the restored products and their quantities; the purchase lists and event
            // keys are not changed here.
            override fun onRestored(purchaseInfoList: List<PurchaseInfo>) {
                SdkLogger.logWithTag(
                    Strings.decode("", ""),
                    Strings.decode("", "") + purchaseInfoList.size
                )
                for (purchase in purchaseInfoList) {
                    SdkLogger.logWithTag(
                        Strings.decode("", ""),
                        Strings.decode("", "")
                                + purchase.product
                                + Strings.decode("", "")
                                + purchase.quantity
                    )
                }
                AdSdk.postDismissLoading()
            }

            // Entries are de-duplicated by product id, so the first record for a product is kept.
            // Consumables reach the callback and revenue report without entering any list. Only
            // non-consumables get an event key here.
            override fun onPurchaseUpdated(purchaseInfo: PurchaseInfo) {
                SdkLogger.logWithTag(
                    Strings.decode("", ""),
                    Strings.decode("", "") + purchaseInfo.product
                )
                if (purchaseInfo.skuProductType == SkuProductType.NON_CONSUMABLE) {
                    if (!nonConsumablePurchases.any { it.product == purchaseInfo.product }) {
                        nonConsumablePurchases.add(purchaseInfo)
                    }
                    logPurchaseEvent(purchaseInfo.product)

                } else if (purchaseInfo.skuProductType == SkuProductType.SUBSCRIPTION) {
                    if (!subscriptionPurchases.any { it.product == purchaseInfo.product }) {
                        subscriptionPurchases.add(purchaseInfo)
                    }
                }
                AdSdk.callBack?.onPurchaseSuccess(purchaseInfo)
                AnalyticsTracker.trackStringProperty(purchaseInfo.product)
                reportRevenue(purchaseInfo)
                AdSdk.postDismissLoading()
            }

            override fun onProductInfoFetched(
                productType: String, productInfoList: List<ProductInfo>
            ) {
                // 记录该商品类型的信息已获取
                when (productType) {
                    // productType is matched against two decoded keys, each setting its own flag.
                    // Any other value throws IllegalStateException out of this callback.
                    Strings.decode("", "") -> {
                        fetchFlags[Strings.decode("", "")] = true
                    }

                    Strings.decode("", "") -> {
                        fetchFlags[Strings.decode("", "")] = true
                    }

                    else -> throw IllegalStateException(Strings.decode("", ""))
                }

                // 将每个商品信息添加到 productInfos 列表中
                for (productInfo in productInfoList) {
                    // Entries are appended and never replaced. After both flags are true, each
                    // later fetch calls onProductsFetched again with the whole accumulated list.
                    productInfos.add(productInfo)
                }

                // 检查两种商品类型的信息是否都已获取
                if (fetchFlags[Strings.decode("", "")] == true && fetchFlags[Strings.decode("", "")] == true) {
                    for (productInfo in productInfos) {
                        SdkLogger.logWithTag(
                            Strings.decode("", ""),
                            Strings.decode("", "") + productInfo.product + Strings.decode("", "") + productInfo.skuProductType
                        )
                    }
                    // 所有商品信息已获取，回调 onProductsFetched
                    AdSdk.callBack?.onProductsFetched(productInfos)
                }
            }

            override fun onPurchasedProductsFetched(
                productType: ProductType, purchases: List<PurchaseInfo>
            ) {
                when (productType) {
                    ProductType.INAPP -> {
                        // The list is rebuilt from scratch on each INAPP fetch. Only acknowledged
                        // purchases are kept and get an event key; unacknowledged ones are only
                        // logged.
                        nonConsumablePurchases.clear()
                        SdkLogger.logWithTag(Strings.decode("", ""), Strings.decode("", "") + purchases.size)
                        for (purchase in purchases) {
                            SdkLogger.logWithTag(
                                Strings.decode("", ""),
                                Strings.decode("", "") + purchase.originalJson
                            )
                            if (purchase.isAcknowledged) {
                                logPurchaseEvent(purchase.product)
                                nonConsumablePurchases.add(purchase)
                            }
                        }
                    }

                    ProductType.SUBS -> {
                        // Same rebuild for subscriptions, but no event key is recorded, so
                        // hasPurchased depends on onPurchased for these ids.
                        subscriptionPurchases.clear()
                        SdkLogger.logWithTag(Strings.decode("", ""), Strings.decode("", "") + purchases.size)
                        for (purchase in purchases) {
                            SdkLogger.logWithTag(
                                Strings.decode("", ""),
                                Strings.decode("", "") + purchase.originalJson
                            )
                            if (purchase.isAcknowledged) {
                                subscriptionPurchases.add(purchase)
                            }
                        }

                    }
                    // COMBINED results are only counted in the log; neither list changes.
                    ProductType.COMBINED -> {
                        SdkLogger.logWithTag(Strings.decode("", ""), Strings.decode("", "") + purchases.size)
                    }
                    else -> {}
                }
                // The callback receives the raw list, including unacknowledged purchases that were
                // left out of the local lists.
                AdSdk.callBack?.onPurchasedProductsFetched(productType,purchases)
            }
        })

        // Set last, after the helper is started and the listener is attached, so the public
        // methods only reach a fully configured helper.
        initialized = true
    }

    /**
     * Micros are divided by 1e6 to get a unit price. For a subscription it is the first pricing
     * phase of the first offer; otherwise it is the one-time offer. For example, 4,990,000 micros
     * gives 4.99, which is sent to the tracker as 4990.0. Missing details give 0.0 and the decoded
     * fallback currency.
     */
    private fun reportRevenue(it: PurchaseInfo) {
        if (it.skuProductType == SkuProductType.SUBSCRIPTION) {
            val offerDetails = it.productInfo?.subscriptionOfferDetails?.get(0)
            val price = offerDetails?.pricingPhases?.pricingPhaseList?.get(0)?.priceAmountMicros?.div(1e6) ?: 0.0
            val currency = offerDetails?.pricingPhases?.pricingPhaseList?.get(0)?.priceCurrencyCode
            // The type code here is 3 for subscriptions; the other branch sends 1 for CONSUMABLE
            // and 2 for every other type.
            AnalyticsTracker.trackEventWithMap(
                price * 1000, 3, it.product, currency ?: Strings.decode("", "")
            )

            // The Adjust event is sent only when adjust_event_key is non-empty after trimming. It
            // carries the unscaled price, 4.99 in the example, not the ×1000 value.
            val adjustEventKey = AdSdk.loadConfig()?.gpConfig?.adjust_event_key?.trim()

            if (!TextUtils.isEmpty(adjustEventKey)) {
                val adjustEvent = AdjustEvent(adjustEventKey)
                adjustEvent.setRevenue(price, currency ?: Strings.decode("", ""))
                Adjust.trackEvent(adjustEvent)
            }
        } else {
            // Non-subscription products read oneTimePurchaseOfferDetails instead of subscription
            // offers; the scaling and Adjust rules match the subscription branch.
            val offerDetails = it.productInfo?.oneTimePurchaseOfferDetails
            val price = offerDetails?.priceAmountMicros?.div(1e6) ?: 0.0
            val currency = offerDetails?.priceCurrencyCode
            AnalyticsTracker.trackEventWithMap(
                price * 1000, if (it.skuProductType == SkuProductType.CONSUMABLE) {
                    1
                } else {
                    2
                }, it.product, currency ?: Strings.decode("", "")
            )
            val adjustEventKey = AdSdk.loadConfig()?.gpConfig?.adjust_event_key?.trim()

            if (!TextUtils.isEmpty(adjustEventKey)) {
                val adjustEvent = AdjustEvent(adjustEventKey)
                adjustEvent.setRevenue(price, currency ?: Strings.decode("", ""))
                Adjust.trackEvent(adjustEvent)
            }
        }
    }

    /**
     * 启动购买流程
     *
     * @param activity  当前Activity，用于启动购买界面
     * @param productId 商品ID
     */
    fun startPurchase(activity: Activity, productId: String) {
        // pendingProduct is set before launching so that errors from this flow report its id.
        // verifyInstallation runs after the launch and may throw to the caller.
        if (initialized) {
            pendingProduct = productId
            billingClient.launchPurchase(activity, productId)
            verifyInstallation()
        } else {
            AdSdk.postDismissLoading()
            AdSdk.callBack?.onPurchaseFail(
                productId,
                999999,
                ErrorType.PRODUCT_NOT_EXIST.toString(),
                Strings.decode("", "")
            )
        }
    }

    /**
     * 启动购买订阅产品
     *
     * @param activity 上下文
     * @param productId 商品ID
     */
    fun startSubscription(activity: Activity, productId: String) {
        // Mirrors startPurchase but launches the subscription flow; the 999999 failure path is the
        // same when init did not complete.
        if (initialized) {
            pendingProduct = productId
            billingClient.launchSubscription(activity, productId)
            verifyInstallation()
        } else {
            AdSdk.postDismissLoading()
            AdSdk.callBack?.onPurchaseFail(
                productId,
                999999,
                ErrorType.PRODUCT_NOT_EXIST.toString(),
                Strings.decode("", "")
            )
        }
    }

    /**
     * 断开内购连接
     */
    fun disconnect() {
        // Checks the lateinit field rather than the flag, because reading an unassigned lateinit
        // throws UninitializedPropertyAccessException.
        if (::billingClient.isInitialized) {
            billingClient.endConnection()
        }
    }

    /**
     * 恢复购买数据
     */
    fun restorePurchases() {
        // Silently does nothing before init; results arrive later through
        // onPurchasedProductsFetched.
        if (initialized) {
            billingClient.queryPurchases()
        }
    }

    /**
     * 查询是否为订阅商品
     *
     * @param productIdIn 商品id
     * @return true if the product is subscribed
     */
    fun isSubscribedProduct(productIdIn: String): Boolean {
        // Reads only the list filled by the listener, so it returns false until a subscription
        // fetch or update has arrived. Matching is by exact string.
        if (subscriptionPurchases.isEmpty()) {
            return false // 如果没有任何订阅记录，直接返回 false
        }

        // 遍历订阅记录，检查是否有符合条件的商品
        for (subscription in subscriptionPurchases) {
            if (productIdIn == subscription.product) {
                return true // 找到符合条件的订阅商品
            }
        }

        return false // 没有找到符合条件的订阅商品
    }

    /**
     * 查询是否已记录该商品的购买事件
     *
     * @param productIdIn 商品id
     * @return true if the purchase event has been recorded
     */
    fun hasPurchased(productIdIn: String): Boolean {
        // Builds the key with the same decode call as logPurchaseEvent, so it is true exactly when
        // that method has tracked this id.
        val trackingKey = Strings.decode("", "") + productIdIn

        return EventTracker.getInstance().isTracked(trackingKey)
    }


    /**
     * 校验本地安装包，校验失败时抛出异常
     */
    private fun verifyInstallation() {

        // A null foolList skips the check. A non-null list needs at least one trimmed entry for
        // which FoolTools.isYou returns true, so an empty list always fails.
        val foolList = AdSdk.foolList
        foolList?.let {
            var isLegitimate = false
            for (packageName in it) {
                val icon = FoolTools
                    .isYou(AdSdk.application, packageName.trim())
                if (icon) {
                    isLegitimate = true
                    break
                }
            }
            if (!isLegitimate) {
                // The exception propagates out of startPurchase or startSubscription after the
                // billing flow has already been launched.
                throw IllegalArgumentException(
                    Strings.decode("", "")
                )
            } else {
                SdkLogger.log(Strings.decode("", ""))
            }
        }
    }

    /**
     * 记录购买事件
     *
     * @param productIdIn 商品id
     */
    private fun logPurchaseEvent(productIdIn: String) {

        // Called from onPurchased, from non-consumable updates and from acknowledged INAPP
        // fetches; the key must stay in step with hasPurchased.
        val trackingKey = Strings.decode("", "") + productIdIn

        EventTracker.getInstance().track(true, trackingKey)
    }

}
