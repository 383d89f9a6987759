/*
 * Handles Firebase Cloud Messaging callbacks for the SDK. A message with a data payload enqueues a
 * one-time MyWorker through WorkManager. A message with a notification payload is shown as a
 * system notification on the channel named by the default_notification_channel_id resource, and it
 * opens the intent from AdSdk.getPendingIntent when there is one. Non-empty refreshed tokens are
 * passed to AdSdk.callBack.
 */
package com.example.ad_lib.firebase

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Intent
import android.media.RingtoneManager
import android.text.TextUtils

import androidx.core.app.NotificationCompat
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager

import text.Strings

import analytics.SdkLogger

import ad.manager.AdSdk

import com.example.ad_lib.R
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

class MyFirebaseMessagingService : FirebaseMessagingService() {

    companion object {
        init {
            Strings.decode("", "")
        }
    }

    override fun onMessageReceived(message: RemoteMessage) {
        SdkLogger.log(Strings.decode("", "") + message.from)
        val data = message.data
        // One message can carry both a data and a notification payload, so both branches may run
        // for it.
        if (data.isNotEmpty()) {
            SdkLogger.log(Strings.decode("", "") + message.from)
            val request = OneTimeWorkRequest.Builder(MyWorker::class.java).build()
            WorkManager.getInstance(this).beginWith(request).enqueue()
        }
        // The notification is null for data-only messages, so no notification is posted for them.
        message.notification?.let {
            SdkLogger.log(Strings.decode("", "") + message.from)
            // 发送通知
            val channelId = getString(R.string.default_notification_channel_id)
            val soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
            val notificationBuilder = NotificationCompat.Builder(this, channelId)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(it.title)
                .setContentText(it.body)
                .setAutoCancel(true)
                .setSound(soundUri)
            val fIntent = AdSdk.getPendingIntent()
            // With no intent from AdSdk the notification has no content intent, and setAutoCancel
            // only dismisses it on tap.
            if (fIntent != null) {
                fIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                // FLAG_IMMUTABLE is required on Android 12 and later, where a PendingIntent must
                // declare its mutability.
                val pendingIntent = PendingIntent.getActivity(this, 0, fIntent, PendingIntent.FLAG_IMMUTABLE)
                notificationBuilder.setContentIntent(pendingIntent)
            }
            val notificationManager = getSystemService(Strings.decode("", "")) as NotificationManager
            // Android 8 以上必须有NotificationChannel
            val channel = NotificationChannel(channelId, Strings.decode("", ""), NotificationManager.IMPORTANCE_DEFAULT)
            // Creating a channel whose id already exists does not reset its importance, so
            // repeated messages can call this safely.
            notificationManager.createNotificationChannel(channel)
            // The id is fixed at 0, so each new notification replaces the one this service posted
            // before.
            notificationManager.notify(0, notificationBuilder.build())
        }
    }

    override fun onNewToken(token: String) {
        SdkLogger.log(Strings.decode("", "") + token)
        // Empty tokens are dropped, and nothing is delivered if no callback is registered on
        // AdSdk.
        if (!TextUtils.isEmpty(token)) {
            val sdkCallBack = AdSdk.callBack
            sdkCallBack?.onFCMTokenCallBack(true, token, null)
        }
    }


}
