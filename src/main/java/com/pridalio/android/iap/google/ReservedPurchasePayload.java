package com.pridalio.android.iap.google;

import android.support.annotation.NonNull;
import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 결제 예약 시 받은 appKey와 paymentSeq를 함께 담는 개발자 페이로드.
 */
class ReservedPurchasePayload extends PurchasePayload {

    private static final String KEY_APP_KEY = "appKey";
    private static final String KEY_PAYMENT_SEQ = "paymentSeq";

    @NonNull
    private final String appKey;
    @NonNull
    private final String paymentSeq;

    /**
     * 객체를 생성한다.
     *
     * @param payload Base64로 인코딩된 JSON 페이로드
     */
    ReservedPurchasePayload(@NonNull String payload) throws JSONException {
        // Expects unwrapped Base64 around a JSON object. Malformed Base64 makes Base64.decode
        // throw IllegalArgumentException, not JSONException. The bytes are read with the platform
        // default charset.
        this(new JSONObject(new String(Base64.decode(payload, Base64.NO_WRAP))));
    }

    /**
     * 객체를 생성한다.
     *
     * @param appKey      앱 키
     * @param paymentSeq  페이먼트 시퀀스
     */
    ReservedPurchasePayload(@NonNull String appKey, @NonNull String txId, @NonNull String paymentSeq,
                            @NonNull String signature) {
        super(txId, signature);
        this.appKey = appKey;
        this.paymentSeq = paymentSeq;
    }

    ReservedPurchasePayload(@NonNull JSONObject json) throws JSONException {
        super(json);
        // Both keys are required: getString throws JSONException if either is missing.
        appKey = json.getString(KEY_APP_KEY);
        paymentSeq = json.getString(KEY_PAYMENT_SEQ);
    }

    @NonNull
    @Override
    public String toString() {
        return "ReservedPurchasePayload: " + toJsonString();
    }

    @NonNull
    @Override
    protected JSONObject toJson() throws JSONException {
        return super.toJson().putOpt(KEY_APP_KEY, appKey).putOpt(KEY_PAYMENT_SEQ, paymentSeq);
    }

    /**
     * appKey를 반환한다.
     *
     * @return Application key
     */
    @NonNull
    public String getAppKey() {
        return appKey;
    }

    /**
     * 페이먼트 시퀀스를 반환한다.
     *
     * @return Payment sequence
     */
    @NonNull
    public String getPaymentSeq() {
        return paymentSeq;
    }

}
