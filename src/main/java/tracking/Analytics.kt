/*
 * Hands out the FirebaseAnalytics instance for a context; a null context throws.
 */
package tracking

import android.content.Context
import com.google.firebase.analytics.FirebaseAnalytics

object Analytics {
    fun getFirebase(context: Context?): FirebaseAnalytics = FirebaseAnalytics.getInstance(context!!)
}
