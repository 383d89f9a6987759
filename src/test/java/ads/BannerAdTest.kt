package ads

import ads2.BannerAd
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import com.example.ad_lib.sdk.WCommercialSDK
import com.ironsource.mediationsdk.IronSource
import com.ironsource.mediationsdk.IronSourceBannerLayout
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import testing.*

@RunWith(RobolectricTestRunner::class)
class BannerAdTest {
    private val ViewGroup.banners get() = (0 until childCount).map { getChildAt(it) }.filterIsInstance<IronSourceBannerLayout>()

    // No placement makes a BannerAd (the banner's resolves to the interstitial), so hideBannerAd finds none; BannerAd places
    // itself by showBannerAd's position (0 bottom, else top) and hideBanners removes it.
    @Test
    fun bannerPositionAndHide() {
        val views = startHost().get().content()
        val banner = BannerAd()
        for ((show, gravity) in listOf({ WCommercialSDK.showBannerAd(1) } to Gravity.TOP, { WCommercialSDK.showBannerAd() } to Gravity.BOTTOM)) {
            show()
            banner.display()
            idle()
            val layout = views.banners.single()
            assertEquals(gravity, (layout.layoutParams as FrameLayout.LayoutParams).gravity)
            WCommercialSDK.hideBannerAd()
            idle()
            assertEquals(views, layout.parent)
            banner.hideBanners()
            idle()
            assertNull(layout.parent)
        }
    }

    // A banner whose click left the app is reloaded (AdEventRelay.onClosed does so) beside the old one; hiding removes both.
    @Test
    fun hideRemovesEveryBanner() {
        val views = startHost().get().content()
        val banner = BannerAd()
        banner.display()
        idle()
        views.banners.single().listener!!.onAdLeftApplication(null)
        banner.display()
        idle()
        banner.hideBanners()
        idle()
        assertEquals(listOf<IronSourceBannerLayout>(), views.banners)
    }

    // A failed load's banner, never placed, is destroyed, not left behind by the reload.
    @Test
    fun failedBannerIsDestroyed() {
        startHost()
        val banner = BannerAd()
        IronSource.failNextLoad(3, "no fill")
        banner.display()
        val failed = BannerAd::class.java.getDeclaredField("bannerLayout").apply { isAccessible = true }.get(banner) as IronSourceBannerLayout
        idle()
        banner.display()
        idle()
        assertTrue(failed.isDestroyed)
    }
}
