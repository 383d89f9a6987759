/*
 * Holds a fixed period together with a replaceable timeline and placeholder flag. By default these
 * are a new period, the empty timeline and false.
 */
package com.yandex.mobile.ads.impl

import media.Timeline

class PeriodTimelineState {

    var isPlaceholder: Boolean
    val period: Timeline.Period
    var timeline: Timeline

    constructor() : this(Timeline.Period(), Timeline.EMPTY, false)

    constructor(period: Timeline.Period, timeline: Timeline, placeholder: Boolean) {
        this.period = period
        this.timeline = timeline
        isPlaceholder = placeholder
    }
}
