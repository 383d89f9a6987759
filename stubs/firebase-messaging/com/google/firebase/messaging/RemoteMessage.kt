// Stand-in for Firebase Cloud Messaging, written for this project (not the vendor's code).
package com.google.firebase.messaging

import android.os.Bundle

// Keys: "from" = sender, "gcm.notification.title" / "gcm.notification.body" = notification, any other key = data.
class RemoteMessage(bundle: Bundle) {
    val from: String? = bundle.getString("from")
    val data: Map<String, String> = bundle.keySet()
        .filter { it != "from" && !it.startsWith("gcm.") && !it.startsWith("google.") }
        .associateWith { bundle.getString(it).orEmpty() }
    val notification: Notification? =
        if (bundle.keySet().any { it.startsWith("gcm.notification.") })
            Notification(bundle.getString("gcm.notification.title"), bundle.getString("gcm.notification.body"))
        else null

    class Notification internal constructor(val title: String?, val body: String?)
}
