// Stand-in for the IronSource (LevelPlay) mediation SDK's impression-level revenue data, written for this project; not the vendor's code.
package com.ironsource.mediationsdk.impressionData

class ImpressionData(
    val adUnit: String?,
    val instanceName: String?,
    val adNetwork: String?,
    val revenue: Double?,
    val placement: String?,
)

fun interface ImpressionDataListener {
    fun onImpressionSuccess(impressionData: ImpressionData)
}
