// Stand-in for Play In-App Review, written for this project (not the vendor's code).
package com.google.android.play.core.review

import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

class ReviewInfo internal constructor()

// The review flow needs the Play Store: without it the request fails, as on a device without Play.
class ReviewManager internal constructor(private val context: Context) {
    fun requestReviewFlow(): Task<ReviewInfo> = try {
        context.packageManager.getPackageInfo("com.android.vending", 0)
        Tasks.forResult(ReviewInfo())
    } catch (e: PackageManager.NameNotFoundException) {
        Tasks.forException(Exception("Play Store (com.android.vending) is not installed"))
    }

    fun launchReviewFlow(activity: Activity, reviewInfo: ReviewInfo): Task<Void?> = Tasks.forResult(null)
}

object ReviewManagerFactory {
    @JvmStatic
    fun create(context: Context) = ReviewManager(context.applicationContext)
}
