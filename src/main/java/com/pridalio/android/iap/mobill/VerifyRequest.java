/*
 * Builds a POST request that sends a purchase to the billing API for verification. The URL and the
 * JSON body are both computed once in the constructor and returned unchanged by the getters. The
 * path is the base URL followed by sdk, the API version, verify and the app ID.
 */
package com.pridalio.android.iap.mobill;

import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

class VerifyRequest extends AbstractPostRequest {
    private static final String API_VERSION = "v2.0";

    private final URL verifyUrl;

    private final String body;

    VerifyRequest(@NonNull URL baseUrl, @NonNull String userKey,
                  @NonNull String appId, @NonNull ReservedVerificationParams params)
            throws MalformedURLException, JSONException {
        super(userKey);

        // appendPath encodes each segment, so an app ID containing a slash stays a single path
        // segment.
        Uri.Builder builder = Uri.parse(baseUrl.toString())
                .buildUpon()
                .appendPath("sdk")
                .appendPath(API_VERSION)
                .appendPath("verify")
                .appendPath(appId);

        verifyUrl = new URL(builder.build().toString());
        body = buildBody(params);
    }

    @NonNull
    private static String buildBody(@NonNull ReservedVerificationParams params) throws JSONException {
        JSONObject json = new JSONObject();
        // putOpt skips null values, so a null product ID, payment sequence, receipt or signature
        // leaves its key out of the body instead of sending JSON null.
        json.putOpt("userChannel", "GF");
        json.putOpt("productId", params.getProductId());
        json.putOpt("paymentSeq", params.getPaymentSequence());
        json.putOpt("receipt", params.getPurchaseData());
        json.putOpt("signature", params.getPurchaseSignature());

        return json.toString();
    }

    @Override
    @Nullable
    public String getBody() {
        return body;
    }

    @Override
    @NonNull
    public URL getUrl() {
        return verifyUrl;
    }
}
