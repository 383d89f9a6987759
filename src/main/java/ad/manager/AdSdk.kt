/*
 * AdSdk keeps the SDK's process-wide state in one singleton. initWithApplication must run first:
 * it stores the Application that loadConfig, the preference stores and vibrate depend on, then
 * starts the trackers and managers. initAds then stores the host callback, initializes each
 * resolved network adapter with the config's app key, and builds the reward, interstitial and
 * banner controllers, each of which starts loading straight away. Show calls go through those
 * controllers and place a ProgressBar over the current activity, which postDismissLoading later
 * removes. Purchases, push token, review, share and Adjust attribution are passed on to their
 * managers, and results come back through callBack.
 */
package ad.manager

import ad.flow.AdProvider
import ad.flow.AdProviderFactory
import ad.flow.SplashAdController
import ads2.BannerAd
import analytics.AdIdManager
import analytics.AnalyticsTracker
import analytics.EventTracker
import analytics.JsonParser
import analytics.MainThread
import analytics.SdkLogger
import analytics.ShareManager
import analytics.VibratorHelper
import android.Manifest
import android.app.Activity
import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Process
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ProgressBar
import app.config.RemoteConfigManager
import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustConfig
import com.example.ad_lib.ad.SplashManager
import com.example.ad_lib.sdk.WCommercialSDKCallBack
import com.example.ad_lib.sdk.bean.AdConfigBean
import com.example.ad_lib.sdk.bean.SDKConfig
import com.example.ad_lib.sdk.enums.ShareMethod
import com.google.android.play.core.review.ReviewManagerFactory
import com.google.firebase.messaging.FirebaseMessaging
import com.ironsource.mediationsdk.IronSource
import facebook.FacebookLogin
import purchase.PurchaseManager
import text.Strings
import java.io.IOException
import java.lang.ref.WeakReference

/**
 * The SDK core behind WCommercialSDK: configuration, ads, purchases, push and the host's activity.
 */
object AdSdk {
    // The host's SDK configuration, an asset in the shape of SDKConfig.
    private const val CONFIG_ASSET = "wsdk_config.json"
    /**
     * This request code is sent with the POST_NOTIFICATIONS request. onRequestPermissionsResult
     * acts only on this code, so results of other permission requests are ignored.
     */
    private const val NOTIFICATION_REQUEST_CODE = 1001
    /**
     * AttributionTimer polls every second for up to 30 s, which is about 30 checks, before
     * onFinish reports failure.
     */
    private const val ATTRIBUTION_WAIT_MS = 30_000L

    /**
     * application is null until initWithApplication sets it. While it is null, loadConfig returns
     * null, vibrate and initAdjust do nothing, and isSplashAdDisabled is false.
     */
    @JvmField
    var application: Application? = null

    /**
     * callBack is set by initAds. Every report to the host uses a safe call, so events that happen
     * before initAds are dropped.
     */
    @JvmField
    var callBack: WCommercialSDKCallBack? = null

    /**
     * The activity is held weakly, so this reference does not keep a finished activity alive.
     * ActivityTracker, onResume and initAds each replace it.
     */
    @JvmField
    var currentActivity: WeakReference<Activity> = WeakReference(null)

    var debugMode = false
    var isInitialized = false
    /**
     * foolList is copied from the config's fool list at init. It is null when no config was read.
     */
    var foolList: List<String>? = null
    /**
     * initAdjust cancels the previous timer before starting a new one, so only one countdown runs
     * at a time.
     */
    var attributionTimer: CountDownTimer? = null

    /**
     * config caches the parsed asset. A failed read leaves it null, so the next loadConfig tries
     * again.
     */
    private var config: SDKConfig? = null
    /**
     * adapters maps each network name resolved in initAds to its provider. onResume and onPause
     * forward to all of them.
     */
    private val adapters = HashMap<String, AdProvider>()
    private var rewardController: SplashAdController? = null
    private var interstitialController: SplashAdController? = null
    private var bannerController: SplashAdController? = null
    /**
     * bannerPosition holds the last position given to showBannerAd. It is stored even when no
     * banner controller exists yet.
     */
    private var bannerPosition = 0
    /**
     * loadingView is the one spinner currently shown, if any.
     */
    private var loadingView: View? = null
    private var pendingIntent: Intent? = null
    /**
     * fcmToken is the last token Firebase returned. Non-forced fetches answer with it without
     * asking Firebase again.
     */
    private var fcmToken: String? = null

    /**
     * isMainProcess looks for the running process whose pid is this one. If the list is null or
     * has no match, it returns true, so an unknown process counts as main.
     */
    fun isMainProcess(context: Context): Boolean {
        val manager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val process = manager.runningAppProcesses?.firstOrNull { it.pid == Process.myPid() } ?: return true
        return process.processName == context.packageName
    }

    /**
     * loadConfig reads and parses the asset once. An IOException is logged and gives null.
     * JsonParser also gives null for text of the wrong shape, so config stays null in both cases.
     */
    fun loadConfig(): SDKConfig? {
        if (config == null) {
            val app = application ?: return null
            config = try {
                app.assets.open(CONFIG_ASSET).bufferedReader().use { JsonParser.fromJson(it.readText(), SDKConfig::class.java) }
            } catch (e: IOException) {
                SdkLogger.log("no SDK config asset: " + e.message)
                null
            }
        }
        return config
    }

    /**
     * Clearing config forces the asset to be read again for this application. isInitialized
     * becomes true before the config is read, so it is true even without an asset; in that case
     * the trackers and PurchaseManager receive null sub-configs.
     */
    fun initWithApplication(app: Application) {
        application = app
        config = null
        isInitialized = true
        AnalyticsTracker.setStartTime(System.currentTimeMillis())
        val sdkConfig = loadConfig()
        foolList = sdkConfig?.fool
        AnalyticsTracker.init(app, sdkConfig?.thConfig)
        AdIdManager.initialize(app)
        PurchaseManager.init(app, sdkConfig?.gpConfig)
        try {
            // Only IllegalArgumentException is caught here. After it, the rest of init still runs.
            RemoteConfigManager.fetchRemoteConfig()
        } catch (e: IllegalArgumentException) {
            // The config URL is a hidden string, which OkHttp refuses.
            SdkLogger.log("remote config not fetched: " + e.message)
        }
        SplashManager.register()
        // ActivityTracker is registered last. From then on, currentActivity follows each created
        // or resumed activity.
        app.registerActivityLifecycleCallbacks(ActivityTracker)
    }

    /**
     * Without a config or app key, initAds returns after the config callback. Adapters and
     * controllers are then left unset, so reward and interstitial shows log and return, and banner
     * calls do nothing.
     */
    fun initAds(activity: Activity, callBack: WCommercialSDKCallBack) {
        currentActivity = WeakReference(activity)
        this.callBack = callBack
        if (RemoteConfigManager.isFallbackEnabled()) {
            // The reported text is the cached remote config, else the asset config, else the empty
            // string.
            val result = RemoteConfigManager.getCachedConfig() ?: RemoteConfigManager.loadAssetConfig()
            callBack.onBMSConfigCallBack(RemoteConfigManager.isConfigSuccess(), result ?: "")
        }
        val appKey = loadConfig()?.isAppKey ?: return
        val factory = AdProviderFactory()
        for (network in listOf(Strings.decode("", ""), Strings.decode("", ""))) {
            // Networks the factory cannot resolve are skipped. Each resolved provider is
            // initialized with the app key trimmed of surrounding spaces.
            val provider = factory.resolveProvider(network) ?: continue
            adapters[network] = provider
            provider.initialize(activity, appKey.trim())
        }
        rewardController = createController(Strings.decode("", ""))
        interstitialController = createController(Strings.decode("", ""))
        bannerController = createController(Strings.decode("", ""))
    }

    /**
     * createController builds a controller whose id and placement are both the placement name,
     * paired with one network name. It starts the first load with a CommercialEventListener for
     * that placement.
     */
    private fun createController(placement: String): SplashAdController {
        val network = Strings.decode("", "")
        val controller = SplashAdController(placement, placement, AdConfigBean(network, placement, network, placement))
        controller.loadAd(CommercialEventListener(placement), false)
        return controller
    }

    fun getAdapters(): Map<String, AdProvider> = adapters

    /**
     * isActive is true only after initWithApplication and while the current activity reference
     * still holds an activity.
     */
    fun isActive(): Boolean = isInitialized && currentActivity.get() != null

    fun showRewardVideo() = showFullScreen(rewardController, Strings.decode("", ""))

    fun showInterstitialAd() = showFullScreen(interstitialController, Strings.decode("", ""))

    /**
     * A null controller means initAds has not built it, either because it did not run or because
     * it returned early. In that case nothing is shown and no spinner appears.
     */
    private fun showFullScreen(controller: SplashAdController?, adCode: String) {
        if (controller == null || !isActive()) {
            SdkLogger.log("ads are not set up: call registerSDKCallBack first")
            return
        }
        showLoading(currentActivity.get())
        controller.showAd(adCode)
    }

    /**
     * The position is stored first, so getBannerPosition reflects it even when bannerController is
     * null.
     */
    fun showBannerAd(position: Int) {
        bannerPosition = position
        bannerController?.showAd(Strings.decode("", ""))
    }

    // The banner's position: 0 at the bottom, else at the top.
    fun getBannerPosition(): Int = bannerPosition

    /**
     * hideBannerAd acts only when the banner controller's current ad is a BannerAd. Otherwise it
     * is a no-op.
     */
    fun hideBannerAd() {
        (bannerController?.currentAd as? BannerAd)?.hideBanners()
    }

    /**
     * Views are changed on the main thread through runOnMain. A spinner that is still attached is
     * kept, so repeated shows add no second one. A detached one, such as one from a gone activity,
     * is replaced by a new one centered in the content root.
     */
    private fun showLoading(activity: Activity?) {
        activity ?: return
        MainThread.runOnMain {
            if (loadingView?.isAttachedToWindow != true) {
                val view = ProgressBar(activity)
                val params = FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER)
                activity.findViewById<ViewGroup>(android.R.id.content)?.addView(view, params)
                loadingView = view
            }
        }
    }

    /**
     * Removal is always posted, even from the main thread. A showLoading that was posted earlier
     * therefore runs before this removal, and the spinner it adds is the one removed.
     */
    @JvmStatic
    fun postDismissLoading() {
        MainThread.post {
            loadingView?.let { (it.parent as? ViewGroup)?.removeView(it) }
            loadingView = null
        }
    }

    /**
     * The spinner is shown before the purchase flow starts.
     */
    fun startPurchase(activity: Activity, productId: String) {
        showLoading(activity)
        PurchaseManager.startPurchase(activity, productId)
    }

    fun startSubscription(activity: Activity, productId: String) {
        showLoading(activity)
        PurchaseManager.startSubscription(activity, productId)
    }

    fun isSubscribedProduct(productId: String): Boolean = PurchaseManager.isSubscribedProduct(productId)

    fun hasPurchased(productId: String): Boolean = PurchaseManager.hasPurchased(productId)

    /**
     * The review flow is launched only when the request task succeeds. Otherwise the host receives
     * the exception message, or an empty string if there is none.
     */
    fun requestReview(activity: Activity) {
        val manager = ReviewManagerFactory.create(activity)
        manager.requestReviewFlow().addOnCompleteListener { task ->
            if (task.isSuccessful) {
                manager.launchReviewFlow(activity, task.result!!)
            } else {
                callBack?.onReviewTriggerFail(task.exception?.message ?: "")
            }
        }
    }

    fun showMediationDebugger() {
        currentActivity.get()?.let { IronSource.launchTestSuite(it) }
    }

    /**
     * onResume refreshes the current activity and resumes every adapter. onPause only pauses the
     * adapters and leaves currentActivity as it is.
     */
    fun onResume(activity: Activity) {
        currentActivity = WeakReference(activity)
        adapters.values.forEach { it.resume() }
    }

    fun onPause(activity: Activity) {
        adapters.values.forEach { it.pause() }
    }

    /**
     * The intent is stored in every case. On Android 13 and later without the permission, the
     * token fetch waits for onRequestPermissionsResult; otherwise it starts now.
     */
    fun setPendingIntentAndRequest(activity: Activity, intent: Intent) {
        pendingIntent = intent
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
            activity.checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED
        ) {
            activity.requestPermissions(arrayOf(Manifest.permission.POST_NOTIFICATIONS), NOTIFICATION_REQUEST_CODE)
        } else {
            fetchFcmToken(false)
        }
    }

    fun getPendingIntent(): Intent? = pendingIntent

    /**
     * grantResults is not checked, so the token is fetched whether the permission was granted or
     * denied.
     */
    fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        if (requestCode == NOTIFICATION_REQUEST_CODE) {
            fetchFcmToken(false)
        }
    }

    /**
     * Each result goes to both the Facebook callback manager, if login has created one, and
     * ShareManager.
     */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        FacebookLogin.callbackManager?.onActivityResult(requestCode, resultCode, data)
        ShareManager.onActivityResult(requestCode, resultCode, data)
    }

    // force asks Firebase again even when a token is already known.
    fun fetchFcmToken(force: Boolean) {
        // A non-forced call with a known token answers at once. On success the token is stored. On
        // failure the previous token is kept and false is reported with the exception message.
        val known = fcmToken
        if (!force && known != null) {
            callBack?.onFCMTokenCallBack(true, known, "")
            return
        }
        FirebaseMessaging.getInstance().token.addOnCompleteListener { task ->
            if (task.isSuccessful) {
                fcmToken = task.result
                callBack?.onFCMTokenCallBack(true, task.result ?: "", "")
            } else {
                callBack?.onFCMTokenCallBack(false, "", task.exception?.message ?: "")
            }
        }
    }

    fun share(title: String, content: String, method: ShareMethod) {
        currentActivity.get()?.let { ShareManager.share(it, title, content, method) }
    }

    fun vibrate(pattern: LongArray, repeat: Int) {
        // Before init, application is null, so vibrate returns without vibrating.
        VibratorHelper.vibratePattern(application ?: return, pattern, repeat)
    }

    // The flag that WCommercialSDK.setSplashAdDisable stores.
    fun isSplashAdDisabled(): Boolean =
        application != null && EventTracker.getInstance().isTracked(Strings.decode("", ""))

    /**
     * initAdjust needs both the application and the config's Adjust section. The token is trimmed
     * and the production environment is used. CountDownTimer needs a Looper thread, so the timer
     * is created on the main thread.
     */
    fun initAdjust() {
        val app = application ?: return
        val ajConfig = loadConfig()?.ajConfig ?: return
        Adjust.initSdk(AdjustConfig(app, ajConfig.token.trim(), AdjustConfig.ENVIRONMENT_PRODUCTION))
        MainThread.runOnMain {
            attributionTimer?.cancel()
            attributionTimer = AttributionTimer().start()
        }
    }

    /**
     * getAdjustCampaign returns null while Adjust has no attribution yet.
     */
    fun getAdjustCampaign(): String? = Adjust.getAttribution()?.campaign

    fun getAdjustCreative(): String? = Adjust.getAttribution()?.creative

    // Waits for Adjust's attribution, then lets SplashManager finish a check that waited for it.
    private class AttributionTimer : CountDownTimer(ATTRIBUTION_WAIT_MS, 1000L) {
        /**
         * The first tick comes right at start and later ticks come each second. Once attribution
         * exists, cancel stops further ticks and onFinish, so the host gets true exactly once. For
         * example, attribution at 5 s reports true then, and no attribution for 30 s reports
         * false.
         */
        override fun onTick(millisUntilFinished: Long) {
            if (Adjust.getAttribution() == null) return
            cancel()
            callBack?.onAdjustCallBack(true)
            if (SplashManager.isPendingAttribution()) {
                SplashManager.clearPendingAttribution()
                SplashManager.checkAndShow()
            }
        }

        override fun onFinish() {
            callBack?.onAdjustCallBack(false)
        }
    }

    /**
     * Only create and resume events change currentActivity, so a paused activity stays current
     * until another one is created or resumed.
     */
    private object ActivityTracker : Application.ActivityLifecycleCallbacks {
        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
            currentActivity = WeakReference(activity)
        }

        override fun onActivityResumed(activity: Activity) {
            currentActivity = WeakReference(activity)
        }

        override fun onActivityStarted(activity: Activity) {}
        override fun onActivityPaused(activity: Activity) {}
        override fun onActivityStopped(activity: Activity) {}
        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
        override fun onActivityDestroyed(activity: Activity) {}
    }
}
