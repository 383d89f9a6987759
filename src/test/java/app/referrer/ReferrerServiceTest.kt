/*
 * Checks that ReferrerService.Stub's proxy marshals a request Bundle through a binder transaction
 * and unmarshals the Bundle in the reply. An in-process Binder plays the store side.
 */
package app.referrer

import android.os.Binder
import android.os.Bundle
import android.os.Parcel
import binder.ParcelHelper
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ReferrerServiceTest {
    /**
     * The proxy must write this exact descriptor, since enforceInterface throws a
     * SecurityException on a mismatch.
     */
    private val descriptor = "com.google.android.finsky.externalreferrer.IGetInstallReferrerService"

    // Plays the store's referrer service: answers the request with the referrer of the package asked for.
    private val store = object : Binder(descriptor) {
        override fun onTransact(code: Int, data: Parcel, reply: Parcel?, flags: Int): Boolean {
            // The single request is expected as the first call transaction code.
            assertEquals(FIRST_CALL_TRANSACTION, code)
            data.enforceInterface(descriptor)
            val request = ParcelHelper.readParcelable(data, Bundle.CREATOR)!!
            // The reply starts with the no-exception header, followed by the Bundle, in the order
            // the proxy reads them.
            reply!!.writeNoException()
            ParcelHelper.writeBundle(reply, Bundle().apply {
                putString("install_referrer", "utm_source=" + request.getString("package_name"))
            })
            // Returning true marks the transaction as handled.
            return true
        }
    }

    @Test
    fun proxyGetsTheStoreAnswer() {
        val service = ReferrerService.Stub.asInterface(store)
        // The store echoes the package asked for, so "com.example.game" comes back as
        // "utm_source=com.example.game".
        val answer = service.getInstallReferrer(Bundle().apply { putString("package_name", "com.example.game") })
        assertEquals("utm_source=com.example.game", answer.getString("install_referrer"))
    }
}
