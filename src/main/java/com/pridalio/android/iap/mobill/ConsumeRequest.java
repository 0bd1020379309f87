/*
 * Builds the POST request that consumes a purchase, fixing its URL and JSON body in the
 * constructor so getUrl and getBody return the same values every time; the app key is only passed
 * to the superclass.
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
 * 구매 소비 요청에 필요한 정보들을 가진 Request 객체
 *
 */
class ConsumeRequest extends AbstractPostRequest {

    private static final String API_VERSION = "v1";

    private final URL url;
    private final String body;

    ConsumeRequest(@NonNull URL endpoint, @NonNull String appKey, @NonNull ConsumptionParams consumptionParams) throws MalformedURLException, JSONException {
        super(appKey);

        Uri uri = Uri.parse(endpoint.toString());
        // Segments are appended after the endpoint's own path, so an endpoint path /base yields
        // /base/v1/service/consume; a result that is not a valid URL throws MalformedURLException.
        this.url = new URL(uri.buildUpon()
                              .appendPath(API_VERSION)
                              .appendPath("service")
                              .appendPath("consume")
                              .build()
                              .toString());

        this.body = buildBody(consumptionParams);
    }

    @NonNull
    private String buildBody(@NonNull ConsumptionParams params) throws JSONException {
        JSONObject bodyJson = new JSONObject();

        // Null values are dropped by putOpt, so the body only carries paymentSeq and accessToken
        // when the params supply them.
        bodyJson.putOpt("paymentSeq", params.getPaymentSequence());
        bodyJson.putOpt("accessToken", params.getAccessToken());

        return bodyJson.toString();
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
