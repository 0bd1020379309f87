/*
 * Builds the POST request that lists a user's active purchases: the endpoint and JSON body are
 * computed once in the constructor and returned unchanged by getUrl and getBody.
 */
package com.pridalio.android.iap.mobill;

import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

class ActivePurchasesRequest extends AbstractPostRequest {

    private static final String API_VERSION = "v2.0";

    private final URL url;

    private final String body;

    ActivePurchasesRequest(
            @NonNull URL baseUrl, @NonNull String appKey, @NonNull String userKey
    ) throws MalformedURLException, JSONException {
        super(appKey);
        // appendPath adds encoded segments after the base path, so the result is the base URL
        // followed by sdk/v2.0/payments/activePurchaseList; a result that is not a valid URL
        // throws MalformedURLException.
        url = new URL(Uri.parse(baseUrl.toString()).buildUpon()
                .appendPath("sdk")
                .appendPath(API_VERSION)
                .appendPath("payments")
                .appendPath("activePurchaseList")
                .build()
                .toString());
        body = buildBody(userKey);
    }

    @NonNull
    private static String buildBody(@NonNull String userKey) throws JSONException {
        JSONObject body = new JSONObject();
        body.putOpt("userChannel", "GF");
        body.putOpt("userKey", userKey);

        return body.toString();
    }

    @Nullable
    @Override
    public String getBody() {
        return body;
    }

    @NonNull
    @Override
    public URL getUrl() {
        return url;
    }

}
