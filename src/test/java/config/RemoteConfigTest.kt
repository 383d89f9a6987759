package config

import ad.manager.AdSdk
import app.config.RemoteConfigManager as RC
import com.example.ad_lib.sdk.WCommercialSDK
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import testing.calls
import testing.startHost

// Config keys, URL and asset name are hidden (""): the parsers read JSON whose key is "".
@RunWith(RobolectricTestRunner::class)
class RemoteConfigTest {
    private fun configCalls() = calls.filter { it.startsWith("onBMSConfigCallBack") }

    @Test
    fun initFetchFailsQuietlyAndAResultThatCameFirstIsHandedOverAtRegister() {
        startHost() // OkHttp refused the hidden URL: nothing fetched, nothing told
        assertEquals(listOf<String>(), configCalls())
        assertNull(RC.getCachedConfig())
        RC.setCachedConfig("""{"a":1}"""); RC.setConfigSuccess(true); RC.markFallback()
        startHost()
        assertEquals(listOf("""onBMSConfigCallBack(true, {"a":1})"""), configCalls())
        RC.setCachedConfig(null); RC.setConfigSuccess(false)
        startHost() // no cached result: the asset config, whose hidden name gives ""
        assertEquals(listOf("onBMSConfigCallBack(false, )"), configCalls())
    }

    @Test
    fun onlineConfigIsTheCachedOneElseTheAssetOne() {
        RC.setCachedConfig(null)
        assertEquals("", WCommercialSDK.getOnlineConfig())
        RC.setCachedConfig("""{"a":1}""")
        assertEquals("""{"a":1}""", WCommercialSDK.getOnlineConfig())
    }

    @Test
    fun splashIdsSortByFloorPriceHighestFirstAndBadListsAreIgnored() {
        RC.parseSplashIds("""{"":[["1.5","low"],[3,"high"],["2.25","mid"],["odd"]]}""")
        val ids = { RC.getSplashIdBeans()!!.map { "${it.splashId} ${it.floorPrice}" } }
        assertEquals(listOf("high 3.0", "mid 2.25", "low 1.5"), ids())
        listOf("""{"":[["cheap","x"]]}""", """{"":[]}""", """{"":{}}""", "{}").forEach(RC::parseSplashIds)
        assertEquals(listOf("high 3.0", "mid 2.25", "low 1.5"), ids())
    }

    // Native ids and promotions are kept sorted highest first; a config without them leaves them.
    @Test
    fun nativeIdsAndPromotionsAreKeptSortedHighestFirst() {
        listOf("""{"":[["1","a"],[2,"b"]]}""", "{}").forEach { RC.parseNativeIds(it); RC.parsePromotionWeights(it) }
        assertEquals(listOf("b", "a"), RC.nativeIdBeans!!.map { it.nativeId })
        assertEquals(listOf("b", "a"), RC.promotionBeans!!.map { it.packName })
    }

    // A fetch with no SDK config leaves no request pending: the next one, with the config, runs (OkHttp refuses the hidden URL).
    @Test
    fun fetchWithoutConfigLeavesNoRequestPending() {
        val app = AdSdk.application
        RC.clearRequestFlag()
        AdSdk.application = null
        AdSdk::class.java.getDeclaredField("config").apply { isAccessible = true }.set(AdSdk, null)
        RC.fetchRemoteConfig()
        AdSdk.application = app
        assertThrows(IllegalArgumentException::class.java) { RC.fetchRemoteConfig() }
    }

    @Test
    fun idListsKeepTheirOrderIgnoreBadEntriesAndLoadFromTheAssetWhenUnset() {
        assertNull(RC.getWeightIds()) // the asset config (hidden name) holds none
        assertNull(RC.getPriorityIds())
        val parse = listOf(RC::parseExcludedIds, RC::parseSequenceIds, RC::parseWeightIds, RC::parsePriorityIds)
        val lists = { listOf(RC.excludedAppIds, RC.getOpenScreenAppIds(), RC.getWeightIds(), RC.getPriorityIds()) }
        parse.forEach { it("""{"":[3,1,2]}""") }
        assertEquals(List(4) { listOf(3, 1, 2) }, lists())
        parse.forEach { it("""{"":[4,"x"]}"""); it("{}") }
        assertEquals(List(4) { listOf(3, 1, 2) }, lists())
    }

    @Test
    fun retryConfigReadsCountAndTimeWithDefaultsOnBadInput() {
        RC.parseRetryConfig("""{"":3}""")
        assertEquals(3 to 3, RC.getAdMaxCount() to RC.getAdMaxTimeL())
        RC.parseRetryConfig("")
        assertEquals(3 to 3, RC.getAdMaxCount() to RC.getAdMaxTimeL())
        RC.parseRetryConfig("""{"":"many"}""")
        assertEquals(1 to 0, RC.getAdMaxCount() to RC.getAdMaxTimeL())
    }
}
