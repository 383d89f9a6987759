// Stand-in for the Facebook SDK (core), written for this project (not the vendor's code).
package com.facebook

import android.content.Intent
import android.os.Handler
import android.os.Looper

interface CallbackManager {
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean

    object Factory {
        fun create(): CallbackManager = CallbackManagerImpl()
    }
}

// Dialogs register a handler per request code; their (stand-in) activity result comes back on the main looper.
internal class CallbackManagerImpl : CallbackManager {
    val handlers = HashMap<Int, (Int, Intent?) -> Unit>()

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean {
        val handler = handlers[requestCode] ?: return false
        handler(resultCode, data)
        return true
    }

    fun postResult(requestCode: Int, resultCode: Int, data: Intent?) {
        Handler(Looper.getMainLooper()).post { onActivityResult(requestCode, resultCode, data) }
    }
}
