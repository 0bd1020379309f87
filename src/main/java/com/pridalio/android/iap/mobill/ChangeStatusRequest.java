/*
 * Builds the POST request that changes a payment's status. The constructor works out the target
 * URL and the JSON body once, and the two getters return those fixed values. The app key is passed
 * to the superclass unchanged.
 */
package com.pridalio.android.iap.mobill;

import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 구매 상태 변경 요청에 필요한 정보들을 가진 Request 객체
 *
 */
class ChangeStatusRequest extends AbstractPostRequest {

    private static final String API_VERSION = "v2.0";

    private final URL url;
    private final String body;

    ChangeStatusRequest(@NonNull URL endpoint, @NonNull String appKey, @NonNull ChangeStatusParams params) throws MalformedURLException, JSONException {
        super(appKey);

        // The endpoint is re-parsed as a Uri so appendPath can add segments after its existing
        // path, e.g. an endpoint path /base becomes /base/sdk/v2.0/payments/change.
        Uri uri = Uri.parse(endpoint.toString());
        this.url = new URL(uri.buildUpon()
                              .appendPath("sdk")
                              .appendPath(API_VERSION)
                              .appendPath("payments")
                              .appendPath("change")
                              .build()
                              .toString());

        this.body = buildBody(params);
    }

    @NonNull
    private String buildBody(@NonNull ChangeStatusParams params) throws JSONException {
        // putOpt skips a null value, so a missing token or status leaves that key out of the body
        // instead of failing.
        return new JSONObject()
                .putOpt("accessToken", params.getAccessToken())
                .putOpt("status", params.getPurchaseStatus())
                .toString();
    }

    @Override
    @Nullable
    public String getBody() {
        return body;
    }

    @Override
    @NonNull
    public URL getUrl() {
        return url;
    }
}
