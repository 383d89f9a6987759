// Stand-in for the Adjust SDK, written for this project (not the vendor's code).
package com.adjust.sdk

import java.util.concurrent.CopyOnWriteArrayList

object Adjust {
    private val events = CopyOnWriteArrayList<AdjustEvent>()
    private val adRevenues = CopyOnWriteArrayList<AdjustAdRevenue>()
    private var attribution: AdjustAttribution? = null

    var config: AdjustConfig? = null
        private set
    val trackedEvents: List<AdjustEvent> get() = events.toList()
    val trackedAdRevenues: List<AdjustAdRevenue> get() = adRevenues.toList()

    fun initSdk(config: AdjustConfig) {
        this.config = config
    }

    fun getAttribution(): AdjustAttribution? = attribution

    fun trackEvent(event: AdjustEvent) {
        events += event
    }

    fun trackAdRevenue(adRevenue: AdjustAdRevenue) {
        adRevenues += adRevenue
    }

    // Stand-in only: the attribution the (absent) Adjust server would report; null = none.
    fun setAttributionForTest(attribution: AdjustAttribution?) {
        this.attribution = attribution
    }
}
