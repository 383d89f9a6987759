// Stand-in for the ThinkingData analytics SDK, written for this project (not the vendor's code).
package cn.thinkingdata.analytics

import org.json.JSONObject
import java.util.concurrent.ConcurrentHashMap

object TDAnalytics {
    @JvmField
    val sInstances: MutableMap<String, ThinkingAnalyticsSDK> = ConcurrentHashMap()
    private var defaultInstance: ThinkingAnalyticsSDK? = null

    internal var dynamicSuperProperties: DynamicSuperPropertiesHandler? = null
    internal var timeOffset = 0L
    var logEnabled = false
        private set
    var autoTrackTypes = 0
        private set
    var thirdPartySharingTypes = 0
        private set

    fun interface DynamicSuperPropertiesHandler {
        fun getDynamicSuperProperties(): JSONObject
    }

    fun init(config: TDConfig) {
        val sdk = sInstances.getOrPut(config.getName()) { ThinkingAnalyticsSDK(config) }
        if (defaultInstance == null) defaultInstance = sdk
    }

    fun calibrateTime(timestamp: Long) {
        timeOffset = timestamp - System.currentTimeMillis()
    }

    fun login(accountId: String?) {
        defaultInstance?.accountId = accountId
    }

    fun enableThirdPartySharing(types: Int) {
        thirdPartySharingTypes = types
    }

    fun setDynamicSuperProperties(handler: DynamicSuperPropertiesHandler) {
        dynamicSuperProperties = handler
    }

    fun enableLog(enable: Boolean) {
        logEnabled = enable
    }

    /**
     * The flags are only stored in this stub, whereas the real SDK tracks events such as app start
     * and end automatically.
     */
    fun enableAutoTrack(types: Int) {
        autoTrackTypes = types
    }
}
