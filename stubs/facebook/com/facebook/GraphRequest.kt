// Stand-in for the Facebook SDK (core), written for this project (not the vendor's code).
package com.facebook

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import org.json.JSONObject

class GraphResponse internal constructor(val jsonObject: JSONObject?, val error: String?)

// The "me" request answers from the profiles the stand-in login knows, by the token's user id.
class GraphRequest private constructor(private val accessToken: AccessToken?, private val callback: GraphJSONObjectCallback) {
    var parameters = Bundle()

    fun interface GraphJSONObjectCallback {
        fun onCompleted(obj: JSONObject?, response: GraphResponse?)
    }

    fun executeAsync() {
        val profile = profiles[accessToken?.userId]
        val response = GraphResponse(profile, if (profile == null) "Invalid OAuth access token" else null)
        Handler(Looper.getMainLooper()).post { callback.onCompleted(profile, response) }
    }

    companion object {
        internal val profiles = HashMap<String, JSONObject>()

        @JvmStatic
        fun newMeRequest(accessToken: AccessToken?, callback: GraphJSONObjectCallback) = GraphRequest(accessToken, callback)
    }
}
