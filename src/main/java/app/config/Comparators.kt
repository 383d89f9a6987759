/*
 * Comparators that sort beans in descending order: splash and native ids by floorPrice, promotions
 * by weight. Floor prices 1, 3 and 2, for example, sort as 3, 2, 1.
 */
package app.config

import com.example.ad_lib.sdk.bean.NativeIdBean
import com.example.ad_lib.sdk.bean.PromotionBean
import com.example.ad_lib.sdk.bean.SplashIdBean

// Highest first.
class ComparatorSplashId : Comparator<SplashIdBean> {
    override fun compare(a: SplashIdBean, b: SplashIdBean): Int = b.floorPrice.compareTo(a.floorPrice)
}

class ComparatorNativeId : Comparator<NativeIdBean> {
    override fun compare(a: NativeIdBean, b: NativeIdBean): Int = b.floorPrice.compareTo(a.floorPrice)
}

class ComparatorPromotion : Comparator<PromotionBean> {
    override fun compare(a: PromotionBean, b: PromotionBean): Int = b.weight.compareTo(a.weight)
}
