/*
 * Stand-in for the AppsFlyer SDK (served only as an AAR), not part of the product: no attribution
 * service is reached; it records the dev key it is given and the events tracked after tracking
 * started with that key.
 */
package com.appsflyer;

import android.app.Application;
import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppsFlyerLib {
    private static final AppsFlyerLib INSTANCE = new AppsFlyerLib();

    public String devKey;
    public boolean tracking;
    public boolean debugLog;
    /** Tracked events: name and values. */
    public final List<String> eventNames = new ArrayList<>();
    public final List<Map<String, Object>> eventValues = new ArrayList<>();

    public static AppsFlyerLib getInstance() {
        return INSTANCE;
    }

    public AppsFlyerLib init(String key, AppsFlyerConversionListener listener, Context context) {
        devKey = key;
        return this;
    }

    public void startTracking(Application application, String key, AppsFlyerTrackingRequestListener listener) {
        tracking = key != null && key.equals(devKey);
        if (listener != null) {
            if (tracking) {
                listener.onTrackingRequestSuccess();
            } else {
                listener.onTrackingRequestFailure("dev key " + key + " was not passed to init");
            }
        }
    }

    public void setDebugLog(boolean debug) {
        debugLog = debug;
    }

    public void trackEvent(Context context, String eventName, Map<String, Object> values) {
        if (!tracking) {
            return;
        }
        eventNames.add(eventName);
        eventValues.add(values == null ? new HashMap<String, Object>() : new HashMap<>(values));
    }
}
