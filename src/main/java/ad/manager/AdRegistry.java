package ad.manager;

import analytics.AnalyticsTracker;
import analytics.EventType;
import analytics.SdkLogger;

// Reports an ad event to analytics and the log.
public final class AdRegistry {
    private AdRegistry() {}

    // Bits 8, 16 and 32 of the mask leave value, code and message unset.
    public static void record(String adType, String appId, EventType eventType, Float value, Integer code, String message, int mask) {
        if ((mask & 8) != 0) value = null;
        if ((mask & 16) != 0) code = null;
        if ((mask & 32) != 0) message = null;
        SdkLogger.INSTANCE.log(adType + " " + appId + " " + eventType + " " + value + " " + code + " " + message);
        AnalyticsTracker.INSTANCE.trackEventWithExtras(eventType, value, code, message, AdInfoFactory.toAdType(adType));
    }

    public static void recordWithValue(String adType, String appId, EventType eventType, Float value, Integer code, String message) {
        record(adType, appId, eventType, value, code, message, 0);
    }
}
