/*
 * Builds the push server's HTTPS URLs for token registration, lookup and removal, and chooses the
 * host from the ServiceZone. Every URL starts from the same tokens path. The lookup and removal
 * URLs then add the token as a path segment and the push type as a query parameter.
 */
package com.pridalio.android.push.ttia;

import android.net.Uri;
import android.support.annotation.NonNull;

import com.pridalio.android.ServiceZone;

/**
 * API url 을 생성합니다.
 */
public class UrlBuilder {
    private static final String SCHEME_HTTPS = "https";
    private static final String SCHEME_HTTP = "http";

    /**
     * This is the second path segment after "push"; changing it moves every URL to a different API
     * version.
     */
    private static final String API_VERSION = "v2.3";

    private UrlBuilder() {

    }

    private static Uri.Builder baseBuilder(@NonNull ServiceZone zone) {
        Uri.Builder ub = new Uri.Builder()
                .scheme(SCHEME_HTTPS);

        // Any zone other than ALPHA or BETA, REAL included, falls through to the production host.
        if (zone == ServiceZone.ALPHA) {
            ub.authority("alpha-api-push.cloud.example");
        } else if (zone == ServiceZone.BETA) {
            ub.authority("beta-api-push.cloud.example");
        } else {
            ub.authority("api-push.cloud.example");
        }
        return ub;
    }

    @NonNull
    public static String tokensUrl(@NonNull String appKey,
                                   @NonNull ServiceZone zone) {

        // Only emptiness is checked here; a null appKey throws NullPointerException at this call.
        if (appKey.isEmpty()) {
            throw new IllegalArgumentException("appKey MUST be not empty");
        }

        // For example, appKey "abc" gives the path /push/v2.3/appkeys/abc/tokens on the zone's
        // host.
        Uri tokens = tokensBuilder(appKey, zone)
                .build();
        return tokens.toString();
    }

    @NonNull
    static String queryUrl(@NonNull String appKey,
                           @NonNull String token,
                           @NonNull String pushType,
                           @NonNull ServiceZone zone) {

        if (appKey.isEmpty() || token.isEmpty() || pushType.isEmpty()) {
            throw new IllegalArgumentException("appKey, token, pushType MUST be not empty");
        }

        Uri query = tokensBuilder(appKey, zone)
                .appendPath(token)
                .appendQueryParameter("pushType", pushType)
                .build();
        return query.toString();
    }

    private static Uri.Builder tokensBuilder(@NonNull String appKey, @NonNull ServiceZone zone) {
        // appendPath encodes each segment, so an appKey or token containing reserved characters
        // such as a slash stays a single segment.
        return baseBuilder(zone)
                .appendPath("push")
                .appendPath(API_VERSION)
                .appendPath("appkeys")
                .appendPath(appKey)
                .appendPath("tokens");
    }

    @NonNull
    static String unregisterUrl(@NonNull String appKey,
                                @NonNull String token,
                                @NonNull String pushType,
                                @NonNull ServiceZone zone) {

        if (appKey.isEmpty() || token.isEmpty() || pushType.isEmpty()) {
            throw new IllegalArgumentException("appKey, token, pushType MUST be not empty");
        }

        // Builds the same URL as queryUrl; the caller sends DELETE instead of GET to it.
        Uri unregister = tokensBuilder(appKey, zone)
                .appendPath(token)
                .appendQueryParameter("pushType", pushType)
                .build();
        return unregister.toString();
    }
}
