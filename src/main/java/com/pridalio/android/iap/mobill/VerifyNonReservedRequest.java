/*
 * Builds the POST request that verifies a purchase made without a prior reservation: the store
 * code becomes the last path segment and the purchase details from the params become the JSON
 * body, both fixed at construction.
 */
package com.pridalio.android.iap.mobill;

import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

class VerifyNonReservedRequest extends AbstractPostRequest {

    private static final String API_VERSION = "v2.0";

    private final URL url;

    private final String body;

    VerifyNonReservedRequest(
            @NonNull URL baseUrl, @NonNull String appKey, @NonNull String storeCode,
            @NonNull NonReservedVerificationParams params
    ) throws MalformedURLException, JSONException {
        super(appKey);
        url = new URL(buildUri(baseUrl, storeCode).toString());
        body = buildBody(params);
    }

    private static Uri buildUri(@NonNull URL baseUrl, @NonNull String storeCode) {
        // Path is sdk, the API version, payment, then the store code; appendPath percent-encodes
        // the store code, so any slash in it stays inside that one segment.
        return Uri.parse(baseUrl.toString()).buildUpon()
                .appendPath("sdk")
                .appendPath(API_VERSION)
                .appendPath("payment")
                .appendPath(storeCode)
                .build();
    }

    @NonNull
    private static String buildBody(@NonNull NonReservedVerificationParams params)
            throws JSONException {
        JSONObject body = new JSONObject();
        // putOpt leaves out any entry whose value is null, so a missing param field is omitted
        // from the body instead of being sent as JSON null.
        body.putOpt("userChannel", "GF");
        body.putOpt("productId", params.getProductId());
        body.putOpt("price", params.getPrice());
        body.putOpt("currency", params.getPriceCurrencyCode());
        body.putOpt("userKey", params.getUserId());
        body.putOpt("location", params.getCountryCode());
        body.putOpt("receipt", params.getPurchaseData());
        body.putOpt("signature", params.getPurchaseSignature());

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
