package ads

import ad.flow.AdInstance
import ad.flow.AdState
import ad.manager.AdRegistry
import ads2.BannerAd
import analytics.EventType
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog
import testing.idleFor

// No activity is started in this class.
@RunWith(RobolectricTestRunner::class)
class AdInstanceTest {
    @Test
    fun millisToSecondsRoundsToHundredthsAndClampsNegatives() {
        assertEquals(listOf(1.23f, 2.0f, 0.0f), listOf(1234L, 1999L, -50L).map { AdInstance.millisToSeconds(it) })
    }

    // A load that never answers (here: no activity) is reset to IDLE after a minute.
    @Test
    fun expiryTimerResetsAStuckLoad() {
        val ad = BannerAd().apply { load("", null) }
        idleFor(59_000)
        assertEquals(AdState.LOADING, ad.state)
        idleFor(1_000)
        assertEquals(AdState.IDLE, ad.state)
    }

    // Mask bits 8, 16, 32 leave value, code, message unset, in the log and in analytics (FAIL tracks the message).
    @Test
    fun registryMaskBits() {
        for ((mask, line) in listOf(0 to "1.5 7 m", 8 to "null 7 m", 16 to "1.5 null m", 32 to "1.5 7 null", 56 to "null null null")) {
            val n = td.records.size
            AdRegistry.record("r", "a", EventType.FAIL, 1.5f, 7, "m", mask)
            assertEquals("r a FAIL $line", ShadowLog.getLogsForTag("").last().msg)
            assertEquals(mask and 32 == 0, recordsSince(n).single() == "m")
        }
    }
}
