/*
 * Checks that one interstitial impression reports its revenue once to each channel, and that the
 * stored float accumulates until it reaches 0.01.
 */
package ads

import analytics.EventTracker
import com.adjust.sdk.Adjust
import com.example.ad_lib.sdk.WCommercialSDK
import com.google.firebase.analytics.FirebaseAnalytics
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import testing.*

@RunWith(RobolectricTestRunner::class)
class AdRevenueTest {
    // One impression: one value event, Firebase's two events, one Adjust revenue; revenue accumulates until 0.01.
    @Test
    fun impressionRevenueIsReportedOnce() {
        val firebase = FirebaseAnalytics.getInstance(startHost().get()).events
        val tracker = EventTracker.getInstance()
        for (preset in listOf(0f, 0.0095f)) {
            // Presets the accumulator. With 0, the 0.001 impression leaves 0.001, below 0.01, so
            // Firebase gets 2 events. With 0.0095 the sum is 0.0105, so a third event fires and
            // the accumulator returns to 0.
            tracker.setFloat(preset, "")
            // These counts are taken before the show, so only entries the show adds are compared.
            val (n, f, a) = Triple(td.records.size, firebase.size, Adjust.trackedAdRevenues.size)
            WCommercialSDK.showInterAd()
            idle()
            assertEquals(1, recordsSince(n).count { it == "" })
            val r = Adjust.trackedAdRevenues.drop(a).single()
            assertEquals(listOf(0.001, "ironsource", "interstitial", "DefaultInterstitial"), listOf(r.revenue, r.network, r.unit, r.placement))
            assertEquals(if (preset == 0f) 2 else 3, firebase.size - f)
            assertEquals(if (preset == 0f) 0.001f else 0f, tracker.getFloat(""), 1e-6f)
        }
    }
}
