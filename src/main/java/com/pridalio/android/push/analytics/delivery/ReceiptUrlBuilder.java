/*
 * Builds the HTTPS endpoint for message delivery receipts from an app key and a service zone,
 * choosing the host by zone.
 */
package com.pridalio.android.push.analytics.delivery;

import android.net.Uri;
import android.support.annotation.NonNull;

import com.pridalio.android.ServiceZone;
import com.pridalio.android.push.analytics.queue.HttpsUpgrader;

public class ReceiptUrlBuilder {
    private static final String SCHEME = "https";

    private ReceiptUrlBuilder() {
    }

    public static String buildReceiptUrl(@NonNull final String appKey,
                                         @NonNull final ServiceZone zone) {
        // This default host serves every zone except ALPHA and BETA.
        String host = "collector-push.cloud.example";

        if (zone == ServiceZone.ALPHA) {
            host = "alpha-collector-push.cloud.example";
        } else if (zone == ServiceZone.BETA) {
            host = "beta-collector-push.cloud.example";
        }

        return HttpsUpgrader.upgrade(new Uri.Builder()
                .scheme(SCHEME)
                .authority(host)
                .appendPath("push")
                .appendPath("v2.0")
                .appendPath("appkeys")
                .appendPath(appKey)
                .appendPath("message-delivery-receipts")
                .build()
                .toString());
    }
}
