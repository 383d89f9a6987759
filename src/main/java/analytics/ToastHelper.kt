/*
 * Shows a long toast centered on screen, using a custom inflated layout whose tv_toast view shows
 * the message. It uses AdSdk.application as the context, so no Activity is required.
 */
package analytics

import ad.manager.AdSdk
import android.view.Gravity
import android.view.LayoutInflater
import android.widget.TextView
import android.widget.Toast
import com.example.ad_lib.R

/**
 * Helper to show customized toasts.
 */
object ToastHelper {
    fun showToast(message: String) {
        val toast = Toast.makeText(AdSdk.application, message, Toast.LENGTH_LONG)
        val layout = LayoutInflater.from(AdSdk.application).inflate(R.layout.wsdk_layout_toast_custom, null, false)
        layout.findViewById<TextView>(R.id.tv_toast).text = message
        toast.view = layout
        toast.setGravity(Gravity.CENTER, 0, 0)
        toast.show()
    }
}
