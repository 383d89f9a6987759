// Stand-in for the IronSource Ad Quality SDK, written for this project; not the vendor's code.
// initialize posts the config's listener on the main looper: success, or ILLEGAL_APP_KEY for a blank app key.
package com.ironsource.adqualitysdk.sdk

import android.content.Context
import android.os.Handler
import android.os.Looper

enum class ISAdQualityInitError { ILLEGAL_APP_KEY }

interface ISAdQualityInitListener {
    fun adQualitySdkInitSuccess()
    fun adQualitySdkInitFailed(error: ISAdQualityInitError?, message: String?)
}

class ISAdQualityConfig private constructor(internal val listener: ISAdQualityInitListener?) {
    class Builder {
        private var listener: ISAdQualityInitListener? = null

        fun setTestMode(testMode: Boolean) = this

        fun setAdQualityInitListener(listener: ISAdQualityInitListener) = apply { this.listener = listener }

        fun build() = ISAdQualityConfig(listener)
    }
}

object IronSourceAdQuality {
    fun getInstance() = this

    fun initialize(context: Context, appKey: String, config: ISAdQualityConfig) {
        val listener = config.listener ?: return
        Handler(Looper.getMainLooper()).post {
            if (appKey.isBlank()) listener.adQualitySdkInitFailed(ISAdQualityInitError.ILLEGAL_APP_KEY, "app key is blank")
            else listener.adQualitySdkInitSuccess()
        }
    }
}
