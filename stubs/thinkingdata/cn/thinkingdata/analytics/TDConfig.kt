// Stand-in for the ThinkingData analytics SDK, written for this project (not the vendor's code).
package cn.thinkingdata.analytics

import android.content.Context
import java.util.TimeZone

class TDConfig private constructor(val context: Context, val appId: String, val serverUrl: String) {
    var timeZone: TimeZone = TimeZone.getDefault()
        private set
    var mode = ModeEnum.NORMAL
        private set

    enum class ModeEnum { NORMAL, DEBUG, DEBUG_ONLY }

    fun getName(): String = appId

    fun setDefaultTimeZone(timeZone: TimeZone) {
        this.timeZone = timeZone
    }

    /**
     * The mode is only stored here, whereas the real SDK changes how it sends data.
     */
    fun setMode(mode: ModeEnum) {
        this.mode = mode
    }

    companion object {
        @JvmStatic
        fun getInstance(context: Context, appId: String, serverUrl: String) =
            TDConfig(context.applicationContext, appId, serverUrl)
    }
}
