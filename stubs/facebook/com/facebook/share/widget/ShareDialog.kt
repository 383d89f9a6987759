// Stand-in for the Facebook SDK (share), written for this project (not the vendor's code).
package com.facebook.share.widget

import android.app.Activity
import android.content.Intent
import com.facebook.CallbackManager
import com.facebook.CallbackManagerImpl
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.FacebookSdk
import com.facebook.share.Sharer
import com.facebook.share.model.ShareLinkContent

// Opens nothing: the share succeeds on the main looper, or fails when the SDK is not initialized.
class ShareDialog(val activity: Activity) {
    private var callbackManager: CallbackManagerImpl? = null

    fun registerCallback(callbackManager: CallbackManager, callback: FacebookCallback<Sharer.Result>) {
        this.callbackManager = (callbackManager as CallbackManagerImpl).apply {
            handlers[REQUEST_CODE] = { resultCode, data ->
                val error = data?.getStringExtra("error")
                when {
                    error != null -> callback.onError(FacebookException(error))
                    resultCode == Activity.RESULT_OK -> callback.onSuccess(Sharer.Result(null))
                    else -> callback.onCancel()
                }
            }
        }
    }

    fun show(content: ShareLinkContent) {
        val data = Intent()
        if (!FacebookSdk.isInitialized()) data.putExtra("error", "The SDK has not been initialized")
        callbackManager?.postResult(REQUEST_CODE, Activity.RESULT_OK, data)
    }

    private companion object {
        const val REQUEST_CODE = 64207
    }
}
