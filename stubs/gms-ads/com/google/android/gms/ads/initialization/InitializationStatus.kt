// Stand-in for Google Mobile Ads' initialization types, written for this project; not the vendor's code.
package com.google.android.gms.ads.initialization

class InitializationStatus internal constructor()

fun interface OnInitializationCompleteListener {
    fun onInitializationComplete(status: InitializationStatus)
}
