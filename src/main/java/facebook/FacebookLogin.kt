/*
 * login initializes the Facebook SDK if needed, creates a new CallbackManager, registers the login
 * result callback, and starts a login asking only for public_profile. A successful login does not
 * reach the host directly. It first runs a Graph me request, and only a readable profile leads to
 * onFbSuccess. Cancel and error go straight to the host.
 */
package facebook

import android.app.Activity
import android.os.Bundle
import ad.manager.AdSdk
import analytics.EventTracker
import analytics.JsonParser
import analytics.SdkLogger
import text.Strings
import com.example.ad_lib.sdk.bean.FaceBookInfo
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.FacebookSdk
import com.facebook.GraphRequest
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult

/**
 * Facebook login: signs in, reads the user's profile and keeps it as JSON in the SDK's
 * preferences (read back by WCommercialSDK.getFaceBookInfo), then reports to the host.
 * AdSdk.onActivityResult forwards activity results to [callbackManager].
 */
object FacebookLogin {

    var callbackManager: CallbackManager? = null

    fun login(activity: Activity) {
        if (!FacebookSdk.isInitialized()) {
            FacebookSdk.sdkInitialize(activity)
        }
        // Each login replaces callbackManager, so activity results are forwarded to the manager of
        // the latest login.
        val manager = CallbackManager.Factory.create()
        callbackManager = manager
        LoginManager.getInstance().registerCallback(manager, object : FacebookCallback<LoginResult> {
            override fun onSuccess(result: LoginResult) {
                SdkLogger.log(Strings.decode("", ""))
                requestProfile(result)
            }

            override fun onCancel() {
                SdkLogger.log(Strings.decode("", ""))
                AdSdk.callBack?.onFbCancel()
            }

            override fun onError(error: FacebookException) {
                SdkLogger.log(Strings.decode("", "") + error.message)
                AdSdk.callBack?.onFbError(error.message.orEmpty())
            }
        })
        // The login result arrives later through the activity result that AdSdk.onActivityResult
        // forwards.
        LoginManager.getInstance().logInWithReadPermissions(activity, listOf("public_profile"))
    }

    private fun requestProfile(result: LoginResult) {
        val request = GraphRequest.newMeRequest(result.accessToken) { profile, response ->
            if (profile == null) {
                SdkLogger.log(Strings.decode("", "") + response?.error)
                AdSdk.callBack?.onFbError(response?.error ?: "Facebook profile request failed")
                return@newMeRequest
            }
            // optString returns an empty string for missing fields, and the picture URL is empty
            // when any part of picture.data.url is missing.
            val info = FaceBookInfo(
                profile.optString("id"),
                profile.optString("name"),
                profile.optJSONObject("picture")?.optJSONObject("data")?.optString("url").orEmpty()
            )
            EventTracker.getInstance().putString(Strings.decode("", ""), JsonParser.toJson(info))
            SdkLogger.log(Strings.decode("", ""))
            AdSdk.callBack?.onFbSuccess(info)
        }
        // The fields parameter limits the request to id, name and a large picture, which are the
        // values read above.
        request.parameters = Bundle().apply { putString("fields", "id,name,picture.type(large)") }
        request.executeAsync()
    }
}
