package com.example.ad_lib.sdk

import android.content.Context

/**
 * Install check: the running app is the given package.
 */
object FoolTools {
    fun isYou(context: Context?, packageName: String): Boolean = context?.packageName == packageName
}
