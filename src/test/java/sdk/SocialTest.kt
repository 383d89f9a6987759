/*
 * Tests Facebook login, sharing, review, FCM tokens, push handling and vibration through
 * WCommercialSDK and MyFirebaseMessagingService. Each test runs on a host started by host(), which
 * clears calls so that only the test's own callbacks remain. The test hooks decide the outcomes:
 * LoginManager returns the account set for the test, and the package manager decides whether the
 * Play Store exists. Much of the work is posted to the main looper, so tests idle before reading
 * calls.
 */
package sdk

import android.Manifest
import android.app.Activity
import android.app.NotificationManager
import android.content.Intent
import android.content.pm.PackageInfo
import android.os.Bundle
import androidx.work.ListenableWorker
import androidx.work.WorkManager
import com.example.ad_lib.firebase.MyFirebaseMessagingService
import com.example.ad_lib.sdk.WCommercialSDK
import com.example.ad_lib.sdk.bean.FaceBookInfo
import com.example.ad_lib.sdk.enums.ShareMethod
import com.facebook.login.LoginManager
import com.google.firebase.messaging.FirebaseMessaging
import com.google.firebase.messaging.RemoteMessage
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import testing.calls
import testing.idle

// Issue 8: Facebook login, share, review, push and vibration through WCommercialSDK and the push service.
@RunWith(RobolectricTestRunner::class)
class SocialTest {
    @Test
    fun loginFbStoresProfile() {
        awaitGaid() // the ad id is stored under the same hidden preference key: let it land first
        host()
        // Login returns this account, and after idle the SDK reports it through onFbSuccess and
        // keeps it for getFaceBookInfo.
        LoginManager.setAccountForTest("42", "Ann", "https://p/a.png")
        WCommercialSDK.loginFB()
        idle()
        val info = FaceBookInfo("42", "Ann", "https://p/a.png")
        assertEquals(listOf("onFbSuccess($info)"), calls)
        assertEquals(info, WCommercialSDK.getFaceBookInfo())
    }

    @Test
    fun loginFbCancelAndError() {
        host()
        // No account gives a cancel; no account with an error reports that error's text.
        LoginManager.setAccountForTest(null)
        WCommercialSDK.loginFB()
        idle()
        LoginManager.setAccountForTest(null, error = "denied")
        WCommercialSDK.loginFB()
        idle()
        assertEquals(listOf("onFbCancel()", "onFbError(denied)"), calls)
    }

    @Test
    fun shareStartsIntentAndResultIsReported() {
        val host = host()
        WCommercialSDK.shareMessage("t", "c", ShareMethod.Type_System)
        val started = shadowOf(host).nextStartedActivityForResult
        // Shares are started for result with request code 999999, and the title and content are
        // joined by a newline.
        assertEquals(999999, started.requestCode)
        assertTrue(started.intent.extras!!.keySet().any { started.intent.getStringExtra(it) == "t\nc" })
        // A result with another request code is ignored; only 999999 reports onShareCallBack.
        WCommercialSDK.onActivityResult(1, Activity.RESULT_OK, null)
        WCommercialSDK.onActivityResult(999999, Activity.RESULT_OK, null)
        assertEquals(listOf("onShareCallBack(true, null)"), calls)
    }

    @Test
    fun shareToAppsUsesChooserAndFacebookItsDialog() {
        val host = host()
        for (method in listOf(ShareMethod.Type_Messenger, ShareMethod.Type_WhatsApp, ShareMethod.Type_Twitter)) {
            WCommercialSDK.shareMessage("t", "c", method)
            // Messenger, WhatsApp and Twitter each go through a chooser and report nothing until a
            // result comes back.
            assertEquals(Intent.ACTION_CHOOSER, shadowOf(host).nextStartedActivityForResult.intent.action)
        }
        WCommercialSDK.shareMessage("t", "https://x", ShareMethod.Type_FaceBook)
        idle()
        // The Facebook share starts no activity, and the single callback comes from it after idle.
        assertNull(shadowOf(host).nextStartedActivityForResult)
        assertEquals(listOf("onShareCallBack(true, null)"), calls)
    }

    @Test
    fun reviewFailsWithoutPlayStore() {
        val host = host()
        WCommercialSDK.requestReview(host)
        idle()
        // Without com.android.vending installed the review fails with this message; once the
        // package exists, a request produces no callback.
        assertEquals(listOf("onReviewTriggerFail(Play Store (com.android.vending) is not installed)"), calls)
        shadowOf(host.packageManager).installPackage(PackageInfo().apply { packageName = "com.android.vending" })
        calls.clear()
        WCommercialSDK.requestReview(host)
        idle()
        assertEquals(emptyList<String>(), calls)
    }

    @Test
    fun fcmTokenAfterPermissionOrOnRequest() {
        val host = host()
        val token = FirebaseMessaging.getInstance().token.result
        // The first callback reports the token on request.
        WCommercialSDK.requestFCMToken()
        idle()
        WCommercialSDK.initFirebaseMessage(host, Intent())
        // Without the permission granted, initFirebaseMessage asks for POST_NOTIFICATIONS and
        // reports nothing yet.
        val asked = shadowOf(host).lastRequestedPermission
        assertArrayEquals(arrayOf(Manifest.permission.POST_NOTIFICATIONS), asked.requestedPermissions)
        // A result for another request code is ignored; the matching result reports the token.
        WCommercialSDK.onRequestPermissionsResult(asked.requestCode + 1, asked.requestedPermissions, intArrayOf(0))
        WCommercialSDK.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(0))
        shadowOf(host.application).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        // Once the permission is granted, initFirebaseMessage reports the token without asking,
        // which makes three callbacks in all.
        WCommercialSDK.initFirebaseMessage(host, Intent())
        assertEquals(List(3) { "onFCMTokenCallBack(true, $token, )" }, calls)
    }

    @Test
    fun pushServiceRunsWorkerAndReportsToken() {
        val host = host()
        WCommercialSDK.initFirebaseMessage(host, Intent(host, Activity::class.java))
        val service = Robolectric.buildService(MyFirebaseMessagingService::class.java).create().get()
        // The ids from before are subtracted, so the data message must enqueue exactly one new
        // work request, and that request finishes with success.
        val before = WorkManager.getInstance(service).enqueuedIds()
        service.onMessageReceived(RemoteMessage(Bundle().apply { putString("from", "s"); putString("k", "v") }))
        val id = (WorkManager.getInstance(service).enqueuedIds() - before).single()
        assertEquals(ListenableWorker.Result.success(), WorkManager.getInstance(service).getResult(id))
        // The notification manager is asked for by a hidden name (GAPS §10): null, cast to NotificationManager.
        val note = RemoteMessage(Bundle().apply { putString("gcm.notification.title", "T") })
        assertThrows(NullPointerException::class.java) { service.onMessageReceived(note) }
        assertTrue(shadowOf(host.getSystemService(NotificationManager::class.java)).allNotifications.isEmpty())
        calls.clear()
        // An empty token reports nothing; a real token is reported with a null third field.
        service.onNewToken("")
        service.onNewToken("tok")
        assertEquals(listOf("onFCMTokenCallBack(true, tok, null)"), calls)
    }

    @Test
    fun vibrationAsksForHiddenService() { // GAPS §10: getSystemService("") is null, cast to VibratorManager
        assertThrows(NullPointerException::class.java) { WCommercialSDK.vibrate(10) }
        assertThrows(NullPointerException::class.java) { WCommercialSDK.vibrate(longArrayOf(0, 10), -1) }
        assertThrows(NullPointerException::class.java) { WCommercialSDK.vibrateCancel() }
    }
}
