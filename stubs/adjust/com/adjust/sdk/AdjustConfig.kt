// Stand-in for the Adjust SDK, written for this project (not the vendor's code).
package com.adjust.sdk

import android.content.Context

class AdjustConfig(val context: Context, val appToken: String?, val environment: String?) {
    companion object {
        const val ENVIRONMENT_SANDBOX = "sandbox"
        const val ENVIRONMENT_PRODUCTION = "production"
    }
}
