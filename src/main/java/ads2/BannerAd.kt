/*
 * Loads a fixed-size IronSource LevelPlay banner and, once it has loaded, attaches it to the
 * current activity's content view at the top or bottom. load stores the id and callback, moves
 * state to LOADING, creates the layout and registers a listener, then posts loadBanner to the main
 * thread. The listener's onAdLoaded marks the banner loaded and calls showWithCode at once.
 * bannerLayout and isBannerLoaded are shared by load, the listener, isReady and hideBanners, and
 * together they decide readiness. hideBanners removes and destroys any shown banner and resets
 * both fields.
 */
package ads2

import ad.flow.AdCallback
import ad.flow.AdInstance
import ad.flow.AdState
import ad.manager.AdSdk
import analytics.MainThread
import analytics.SdkLogger
import android.graphics.Color
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.core.view.children
import text.Strings
import com.ironsource.mediationsdk.ISBannerSize
import com.ironsource.mediationsdk.IronSource
import com.ironsource.mediationsdk.IronSourceBannerLayout
import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo
import com.ironsource.mediationsdk.logger.IronSourceError
import com.ironsource.mediationsdk.sdk.LevelPlayBannerListener

class BannerAd : AdInstance() {

    /**
     * Created in load and attached by showWithCode. It is set to null after it is destroyed, in
     * onAdLoadFailed (only when it has no parent) or in hideBanners.
     */
    private var bannerLayout: IronSourceBannerLayout? = null
    /**
     * Set by the listener callbacks and cleared by hideBanners; isReady needs this flag and a
     * non-null bannerLayout.
     */
    private var isBannerLoaded = false

    override fun load(adId: String?, callback: AdCallback?) {
        this.adId = adId
        this.callback = callback
        // A banner that is already loaded is not created again; isReady also forces state to
        // LOADED on this path.
        if (isReady()) {
            SdkLogger.log(Strings.decode("", ""))
            return
        }
        // A load that is already in progress is not started a second time.
        if (state == AdState.LOADING) {
            SdkLogger.log(Strings.decode("", ""))
            return
        }
        startTimerAsync()
        state = AdState.LOADING
        // Marks the start of the load so onAdLoaded can report the load duration.
        elapsedTime = System.currentTimeMillis()
        val activity = AdSdk.currentActivity.get() ?: return

        // Adaptive sizing is turned off so the standard fixed banner size is used.
        val bannerSize = ISBannerSize.BANNER.apply { setAdaptive(false) }
        // If createBanner returns null, the callback gets a failure with a null error code.
        bannerLayout = IronSource.createBanner(activity, bannerSize) ?: run {
            callback?.let {
                it.onLoadFailed(null, Strings.decode("", ""))
            }
            return
        }
        bannerLayout?.setLevelPlayBannerListener(object : LevelPlayBannerListener {
            override fun onAdLoaded(adInfo: AdInfo?) {
                isBannerLoaded = true
                cancelTimer()
                state = AdState.LOADED
                callback?.onReady(
                    this@BannerAd,
                    AdInstance.millisToSeconds(System.currentTimeMillis() - elapsedTime)
                )
                // Reset so that later timing starts from load completion; for example, a load that
                // ends 2500 ms after start passes millisToSeconds(2500) to onReady.
                elapsedTime = System.currentTimeMillis()
                // The banner is shown as soon as it loads, so no caller has to request display.
                showWithCode(Strings.decode("", ""))
            }

            override fun onAdLoadFailed(error: IronSourceError?) {
                isBannerLoaded = false
                cancelTimer()
                state = AdState.NOT_LOADED
                hideBanners()
                // Only a layout with no parent is destroyed here; an attached layout is removed
                // and destroyed by the block that hideBanners posts.
                bannerLayout?.takeIf { it.parent == null }?.let { IronSource.destroyBanner(it); bannerLayout = null }
                callback?.let {
                    it.onLoadFailed(error?.errorCode, error?.errorMessage)
                }
                elapsedTime = System.currentTimeMillis()
            }

            override fun onAdScreenPresented(adInfo: AdInfo?) {
                callback?.onShown(Strings.decode("", ""))
            }

            override fun onAdScreenDismissed(adInfo: AdInfo?) {}

            override fun onAdClicked(adInfo: AdInfo?) {
                callback?.onClicked(Strings.decode("", ""))
            }

            // Leaving the application counts as a close, so the next isReady returns false and a
            // fresh load is possible.
            override fun onAdLeftApplication(adInfo: AdInfo?) {
                isBannerLoaded = false
                state = AdState.NOT_LOADED
                callback?.onClosed(false, Strings.decode("", ""))
            }
        })

        // The listener is set before this post, so callbacks from loadBanner cannot be missed.
        // onLoading below fires before the posted load runs.
        MainThread.post {
            IronSource.loadBanner(bannerLayout)
        }
        callback?.onLoading()
    }

    override fun showWithCode(adCode: String) {
        // Shows only when the SDK is active, an activity exists, the banner is loaded and it is
        // not already visible.
        if (!AdSdk.isActive()) return
        val activity = AdSdk.currentActivity.get() ?: return
        if (!isReady()) return
        val banner = bannerLayout
        if (banner == null || banner.isShown) return
        val container = activity.findViewById<ViewGroup>(android.R.id.content) ?: return
        // View changes are posted to the container's queue so they run on the UI thread.
        container.post {
            val params = FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            // Position 0 places the banner at the bottom; any other value places it at the top.
            params.gravity = if (AdSdk.getBannerPosition() == 0) Gravity.BOTTOM else Gravity.TOP
            bannerLayout?.layoutParams = params
            bannerLayout?.setBackgroundColor(Color.WHITE)
            val layout = bannerLayout
            // Checked again inside the posted block, because bannerLayout may have been cleared or
            // attached since the post; a layout that already has a parent is never added twice.
            if (layout != null && layout.parent == null) {
                container.addView(layout)
                callback?.let { it.onShown() }
                SdkLogger.log(Strings.decode("", ""))
            } else {
                SdkLogger.log(Strings.decode("", ""))
            }
        }
    }


    override fun display() {
        // When the banner is ready, load returns at its first check, so this only stores the id
        // and callback again.
        load(adId, callback)
    }

    /**
     * A read with a side effect: a positive result also sets state to LOADED.
     */
    override fun isReady(): Boolean {
        val loaded = (bannerLayout != null) && isBannerLoaded
        if (loaded) state = AdState.LOADED
        return loaded
    }

    fun hideBanners() {
        val activity = AdSdk.currentActivity.get() ?: return
        val container = activity.findViewById<ViewGroup>(android.R.id.content) ?: return
        container.post {
            // The children are copied with toList so removeView does not change the sequence being
            // looped over.
            for (i in container.children.toList()) {
                // Each visible IronSource layout is removed, destroyed and reported through
                // onClosed, so two shown banners produce two close callbacks.
                if ((i is IronSourceBannerLayout) && i.isShown) {
                    container.removeView(i)
                    IronSource.destroyBanner(i)
                    isBannerLoaded = false
                    state = AdState.NOT_LOADED
                    bannerLayout = null
                    callback?.onClosed(false, Strings.decode("", ""))
                }
            }
        }
    }
}
