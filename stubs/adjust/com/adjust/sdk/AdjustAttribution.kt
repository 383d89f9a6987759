// Stand-in for the Adjust SDK, written for this project (not the vendor's code).
package com.adjust.sdk

class AdjustAttribution {
    @JvmField var campaign: String? = null
    @JvmField var creative: String? = null
}
