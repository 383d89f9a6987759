/*
 * Starts share flows for a ShareMethod and reports the outcome to AdSdk.callBack and
 * AnalyticsTracker. share records the method and logs an event. It then either hands off to the
 * Facebook ShareDialog or builds a text intent for one app's package. If that app is missing or
 * the targeted launch throws, it falls back to the system chooser. Intent shares use request code
 * 999999, so the host activity must forward onActivityResult here for completion to be reported
 * and for Facebook results to reach callbackManager.
 */
package analytics

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import ad.manager.AdSdk
import text.Strings
import com.example.ad_lib.sdk.enums.ShareMethod
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.FacebookSdk
import com.facebook.share.Sharer
import com.facebook.share.model.ShareLinkContent
import com.facebook.share.widget.ShareDialog

/**
 * Manages sharing functionality within the SDK.
 * Supports Facebook and generic share intents (Messenger, WhatsApp, etc).
 */
object ShareManager {

    /**
     * Replaced on each Facebook share. Until the first one it is null, and forwarding in
     * onActivityResult does nothing.
     */
    var callbackManager: CallbackManager? = null
    /**
     * Holds the method last passed to share, and getMethodIndex reads it for every analytics call.
     */
    var shareMethod: ShareMethod = ShareMethod.Type_System

    fun getShareMethodIndex(): Int = getMethodIndex()

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        callbackManager?.onActivityResult(requestCode, resultCode, data)
        
        // Any result with this request code is reported as success whatever resultCode is, so
        // backing out of the chooser still reports true.
        if (requestCode == 999999) {
            SdkLogger.log(Strings.decode("", "") + resultCode)
            AdSdk.callBack?.onShareCallBack(true, null)
            AnalyticsTracker.trackIntValue(getMethodIndex())
        }
    }

    /**
     * Calling this directly does not update shareMethod, so its callbacks report whatever method
     * was set before.
     */
    fun shareViaFacebook(activity: Activity, content: String, url: String) {
        try {
            if (!FacebookSdk.isInitialized()) {
                FacebookSdk.sdkInitialize(activity)
            }
            callbackManager = CallbackManager.Factory.create()
            val linkContent = ShareLinkContent.Builder()
                .setContentUrl(Uri.parse(url))
                .setQuote(content)
                .build()

            val shareDialog = ShareDialog(activity)
            // callbackManager was assigned just above, so it is non-null here.
            shareDialog.registerCallback(callbackManager!!, object : FacebookCallback<Sharer.Result> {
                override fun onError(error: FacebookException) {
                    SdkLogger.log(Strings.decode("", "") + error.message)
                    // Falling back through share sets shareMethod to Type_System, so later
                    // tracking reports index 4 and share logs a second event.
                    share(activity, content, url, ShareMethod.Type_System)
                }

                override fun onCancel() {
                    SdkLogger.logWithTag(SdkLogger.defaultTag, Strings.decode("", ""))
                    AdSdk.callBack?.onShareCallBack(false, null)
                    // Cancel is the only path that reports false to the host callback.
                    AnalyticsTracker.trackIntStringEvent(getMethodIndex(), Strings.decode("", ""))
                }

                override fun onSuccess(result: Sharer.Result) {
                    SdkLogger.log(Strings.decode("", ""))
                    AdSdk.callBack?.onShareCallBack(true, null)
                    AnalyticsTracker.trackIntValue(getShareMethodIndex())
                }
            })
            shareDialog.show(linkContent)
        } catch (e: Exception) {
            e.printStackTrace()
            share(activity, content, url, ShareMethod.Type_System)
        }
    }

    fun share(activity: Activity, content: String, url: String, shareMethod: ShareMethod) {
        this.shareMethod = shareMethod
        AnalyticsTracker.trackIntEvent(getMethodIndex())
        // This return means the Type_FaceBook package branch below is never used on this path.
        // That branch exists only because the when must be exhaustive.
        if (shareMethod == ShareMethod.Type_FaceBook) {
            shareViaFacebook(activity, content, url)
            return
        }

        val intent = Intent().apply {
            action = Strings.decode("", "")
            putExtra(Strings.decode("", ""), "$content\n$url")
            type = Strings.decode("", "")
            flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
        }

        val packageName = when (shareMethod) {
            // A null package skips the install check and leaves the intent untargeted, because
            // setPackage(null) clears the target.
            ShareMethod.Type_System -> null
            ShareMethod.Type_Messenger -> Strings.decode("", "")
            ShareMethod.Type_WhatsApp -> Strings.decode("", "")
            ShareMethod.Type_FaceBook -> Strings.decode("", "")
            ShareMethod.Type_Twitter -> Strings.decode("", "")
        }

        val packageManager = activity.packageManager
        // The system share target counts as available; app targets must be installed
        var appInstalled = true
        if (packageName != null) {
            try {
                // A missing package is detected only through NameNotFoundException. The returned
                // info is ignored.
                packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES)
            } catch (ex: PackageManager.NameNotFoundException) {
                appInstalled = false
            }
        }

        if (appInstalled) {
            try {
                intent.setPackage(packageName)
                // If the app is installed but cannot handle the intent, the launch throws and the
                // chooser is used instead.
                activity.startActivityForResult(intent, 999999)
            } catch (ex: Exception) {
                activity.startActivityForResult(Intent.createChooser(intent, Strings.decode("", "")), 999999)
            }
        } else {
            activity.startActivityForResult(Intent.createChooser(intent, Strings.decode("", "")), 999999)
        }
    }

    /**
     * Fixed analytics codes for each method, for example Type_WhatsApp maps to 1 and Type_System
     * to 4.
     */
    fun getMethodIndex(): Int = when (shareMethod) {
        ShareMethod.Type_Messenger -> 0
        ShareMethod.Type_WhatsApp -> 1
        ShareMethod.Type_FaceBook -> 2
        ShareMethod.Type_Twitter -> 3
        ShareMethod.Type_System -> 4
    }
}
