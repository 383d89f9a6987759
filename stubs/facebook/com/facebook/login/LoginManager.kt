// Stand-in for the Facebook SDK (login), written for this project (not the vendor's code).
package com.facebook.login

import android.app.Activity
import android.content.Intent
import com.facebook.AccessToken
import com.facebook.CallbackManager
import com.facebook.CallbackManagerImpl
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.GraphRequest
import org.json.JSONObject
import java.util.UUID

class LoginResult(val accessToken: AccessToken)

// No login screen: the result is posted to the registered CallbackManager on the main looper.
// The user cancels unless a test's own call to setAccountForTest gives an account or an error.
class LoginManager private constructor() {
    private var callbackManager: CallbackManagerImpl? = null

    fun registerCallback(callbackManager: CallbackManager, callback: FacebookCallback<LoginResult>) {
        this.callbackManager = (callbackManager as CallbackManagerImpl).apply {
            handlers[REQUEST_CODE] = { resultCode, data ->
                val error = data?.getStringExtra("error")
                when {
                    error != null -> callback.onError(FacebookException(error))
                    resultCode == Activity.RESULT_OK && data != null ->
                        callback.onSuccess(LoginResult(AccessToken(data.getStringExtra("token")!!, data.getStringExtra("user_id")!!)))
                    else -> callback.onCancel()
                }
            }
        }
    }

    fun logInWithReadPermissions(activity: Activity, permissions: Collection<String>) {
        val data = Intent()
        var resultCode = Activity.RESULT_CANCELED
        val account = testAccount
        if (testError != null) {
            data.putExtra("error", testError)
        } else if (account != null) {
            resultCode = Activity.RESULT_OK
            data.putExtra("token", UUID.randomUUID().toString()).putExtra("user_id", account.getString("id"))
        }
        callbackManager?.postResult(REQUEST_CODE, resultCode, data)
    }

    companion object {
        private const val REQUEST_CODE = 64206
        private val instance = LoginManager()
        private var testAccount: JSONObject? = null
        private var testError: String? = null

        @JvmStatic
        fun getInstance() = instance

        // Stand-in only: error != null → onError(error); else id != null → signed in as that account; else cancel.
        fun setAccountForTest(id: String?, name: String? = null, pictureUrl: String? = null, error: String? = null) {
            testError = error
            testAccount = id?.let {
                JSONObject().put("id", it).put("name", name)
                    .put("picture", JSONObject().put("data", JSONObject().put("url", pictureUrl)))
                    .also { profile -> GraphRequest.profiles[it] = profile }
            }
        }
    }
}
