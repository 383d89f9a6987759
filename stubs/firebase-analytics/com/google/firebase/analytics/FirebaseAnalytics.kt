// Stand-in for Firebase Analytics, written for this project; not the vendor's code.
// Logged events (name, a copy of the params) are kept in `events`, in order.
package com.google.firebase.analytics

import android.content.Context
import android.os.Bundle
import java.util.concurrent.CopyOnWriteArrayList

class FirebaseAnalytics private constructor() {
    private val logged = CopyOnWriteArrayList<Pair<String, Bundle?>>()
    val events: List<Pair<String, Bundle?>> get() = logged

    fun logEvent(name: String, params: Bundle?) {
        logged += name to params?.let(::Bundle)
    }

    companion object {
        private val instance by lazy { FirebaseAnalytics() }

        @JvmStatic
        fun getInstance(context: Context) = instance
    }
}
