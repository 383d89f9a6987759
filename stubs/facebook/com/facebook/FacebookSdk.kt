// Stand-in for the Facebook SDK (core), written for this project (not the vendor's code).
package com.facebook

import android.content.Context

object FacebookSdk {
    private var initialized = false

    fun isInitialized() = initialized

    fun sdkInitialize(context: Context) {
        initialized = true
    }
}
