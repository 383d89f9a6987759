// Stand-in for the Adjust SDK, written for this project (not the vendor's code).
package com.adjust.sdk

/**
 * Stores the revenue, currency, network, unit and placement it is given, with no checks, for tests
 * to read back.
 */
class AdjustAdRevenue(val source: String) {
    var revenue: Double? = null
        private set
    var currency: String? = null
        private set
    var network: String? = null
        private set
    var unit: String? = null
        private set
    var placement: String? = null
        private set

    fun setRevenue(revenue: Double?, currency: String?) {
        this.revenue = revenue
        this.currency = currency
    }

    fun setAdRevenueNetwork(network: String) {
        this.network = network
    }

    fun setAdRevenueUnit(unit: String) {
        this.unit = unit
    }

    fun setAdRevenuePlacement(placement: String) {
        this.placement = placement
    }
}
