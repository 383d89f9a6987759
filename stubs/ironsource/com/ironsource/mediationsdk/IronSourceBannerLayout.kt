// Stand-in for the IronSource (LevelPlay) mediation SDK's banner view and size, written for this project; not the vendor's code.
package com.ironsource.mediationsdk

import android.app.Activity
import android.widget.FrameLayout
import com.ironsource.mediationsdk.sdk.LevelPlayBannerListener

class ISBannerSize(val width: Int, val height: Int) {
    internal var adaptive = false

    fun setAdaptive(adaptive: Boolean) {
        this.adaptive = adaptive
    }

    companion object {
        @JvmField
        val BANNER = ISBannerSize(320, 50)
    }
}

/**
 * This layout stays empty and only reserves a minimum height, whereas the real banner layout
 * displays the loaded ad.
 */
class IronSourceBannerLayout(activity: Activity, size: ISBannerSize) : FrameLayout(activity) {
    internal var listener: LevelPlayBannerListener? = null
    var isDestroyed = false
        internal set

    init {
        val heightDp = if (size.adaptive && resources.configuration.screenWidthDp >= 728) 90 else size.height
        minimumHeight = (heightDp * resources.displayMetrics.density).toInt()
    }

    fun setLevelPlayBannerListener(listener: LevelPlayBannerListener) {
        this.listener = listener
    }
}
