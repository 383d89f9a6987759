// Stand-in for Google Play services' exception, written for this project; not the vendor's code.
package com.google.android.gms.common

class GooglePlayServicesNotAvailableException : Exception()
