package analytics

// The order fixes AnalyticsTracker's `when (eventType.ordinal)` branches.
enum class EventType { START, SKIP, REVENUE, VALUE, OPEN, SHOW, FAIL, CLOSE, LOAD_SUCCESS, LOAD_FAIL }
