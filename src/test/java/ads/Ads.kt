package ads

import analytics.AnalyticsTracker
import android.app.Activity
import android.view.ViewGroup
import android.widget.ProgressBar
import cn.thinkingdata.analytics.TDAnalytics

// Shared by the ad tests: ThinkingData's tracked values (every property key is the hidden ""), the activity's content.
val td get() = TDAnalytics.sInstances.values.single()
val tz: Any get() = AnalyticsTracker.getTimeZoneProperties().get("")
fun recordsSince(n: Int) = td.records.drop(n).map { it.properties.opt("") }
fun Activity.content(): ViewGroup = findViewById(android.R.id.content)
val ViewGroup.loading get() = (0 until childCount).any { getChildAt(it) is ProgressBar }
