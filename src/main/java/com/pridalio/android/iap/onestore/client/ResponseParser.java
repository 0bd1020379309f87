/*
 * Static helpers that turn store responses into results. fromIntent and fromBundle read an integer
 * response code, and parsePurchase builds a PurchaseData from purchase JSON and its signature. The
 * two intent keys name the extras in which the helper passes store intents to the proxy
 * activities.
 */
package com.pridalio.android.iap.onestore.client;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pridalio.android.iap.onestore.client.api.OneStoreResult;
import com.pridalio.android.iap.onestore.client.api.PurchaseData;

import org.json.JSONException;

/**
 * 인앱 결제 관련 결과를 파싱하는 클래스입니다.
 * <p>
 * for internal use only.
 */
public class ResponseParser {

    private static final String RESPONSE_CODE_KEY = "responseCode";

    static final String LOGIN_INTENT_KEY = "loginIntent";
    static final String PURCHASE_INTENT_KEY = "purchaseIntent";

    /**
     * A null intent gives RESULT_ERROR; otherwise the decision is left to fromBundle.
     */
    @NonNull
    static OneStoreResult fromIntent(@Nullable Intent intent) {
        return intent == null ? OneStoreResult.RESULT_ERROR : fromBundle(intent.getExtras());
    }

    @NonNull
    static OneStoreResult fromBundle(@Nullable Bundle bundle) {
        if (bundle == null) {
            return OneStoreResult.RESULT_ERROR;
        }

        // There are three cases. A missing key gives RESULT_OK, an Integer is mapped through
        // fromCode, and any other type, such as a String, gives RESULT_ERROR.
        Object code = bundle.get(RESPONSE_CODE_KEY);
        if (code == null) {
            return OneStoreResult.RESULT_OK;
        } else if (code instanceof Integer) {
            return OneStoreResult.fromCode(((Integer) code).intValue());
        } else {
            return OneStoreResult.RESULT_ERROR;
        }
    }

    @Nullable
    static PurchaseData parsePurchase(@Nullable String purchaseData, @Nullable String signature) {
        PurchaseData data = null;
        try {
            if ((purchaseData != null) && (signature != null)) {
                data = new PurchaseData(purchaseData, signature);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return data;
    }
}
