/*
 * Stand-in for the Adjust SDK (served only as an AAR), not part of the product: no Adjust server
 * is reached; events tracked after onCreate with an app token are recorded, and so are the install
 * referrers its receiver (AdjustReferrerReceiver) is handed.
 */
package com.adjust.sdk;

import java.util.ArrayList;
import java.util.List;

public final class Adjust {
    public static AdjustConfig config;
    public static final List<AdjustEvent> tracked = new ArrayList<>();
    public static final List<String> referrers = new ArrayList<>();

    private Adjust() {
    }

    public static void onCreate(AdjustConfig adjustConfig) {
        config = adjustConfig;
    }

    public static void trackEvent(AdjustEvent event) {
        if (config != null && config.appToken != null && event.eventToken != null) {
            tracked.add(event);
        }
    }
}
