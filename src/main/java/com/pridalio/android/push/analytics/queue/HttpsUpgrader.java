/*
 * Rewrites an http URL to https when the platform network security policy forbids cleartext
 * traffic, and returns any other URL unchanged. On API 24 and above the check is per host, on API
 * 23 it is app-wide, and below 23 http is kept.
 */
package com.pridalio.android.push.analytics.queue;

import android.annotation.TargetApi;
import android.net.Uri;
import android.os.Build;
import android.security.NetworkSecurityPolicy;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;

import com.pridalio.android.push.PushLog;

public class HttpsUpgrader {
    private static final String logTag = HttpsUpgrader.class.getSimpleName();

    private static final String HTTPS_SCHEME = "https";
    private static final String HTTP_SCHEME = "http";

    /**
     * Holds static helpers only, so it is never instantiated.
     */
    private HttpsUpgrader() {
    }

    private static String convertToHttps(Uri uri) {
        final String httpsUrl = uri.buildUpon().scheme(HTTPS_SCHEME).build().toString();
        PushLog.d(logTag, String.format("Change HTTP(%s) to HTTPS(%s)", uri.toString(), httpsUrl));
        return httpsUrl;
    }

    // Upgrades an http url to https when cleartext traffic is not permitted.
    @NonNull
    public static String upgrade(@NonNull String url) {
        Uri uri = Uri.parse(url);

        if (isHttp(uri)) {
            if (Build.VERSION.SDK_INT >= 24) {
                if (!isCleartextPermittedFor(uri)) {
                    return convertToHttps(uri);
                }
            } else if (Build.VERSION.SDK_INT >= 23) {
                if (!isCleartextPermitted()) {
                    return convertToHttps(uri);
                }
            }
        }

        return url;
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    private static boolean isCleartextPermitted() {
        return NetworkSecurityPolicy.getInstance().isCleartextTrafficPermitted();
    }

    private static boolean isHttp(@NonNull Uri uri) {
        // A URL with no scheme yields a null scheme, which compares false, so it is never
        // upgraded.
        return HTTP_SCHEME.equalsIgnoreCase(uri.getScheme());
    }

    // uri -> Host
    @TargetApi(Build.VERSION_CODES.N)
    private static boolean isCleartextPermittedFor(@NonNull Uri uri) {
        return NetworkSecurityPolicy.getInstance().isCleartextTrafficPermitted(uri.getHost());
    }
}
