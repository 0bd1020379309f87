/*
 * Maps each OneStoreException result constant to an integer code and wraps it in an IapResult with
 * that code's description and the exception. toIapException and fromResult both go through
 * toIapResult.
 */
package com.pridalio.android.iap.onestore.util;

import android.support.annotation.NonNull;

import com.pridalio.android.iap.IapException;
import com.pridalio.android.iap.IapResult;
import com.pridalio.android.iap.onestore.client.api.OneStoreException;
import com.pridalio.android.iap.onestore.client.api.OneStoreResult;

/**
 * {@link OneStoreResult} 형식의 결과 값을 {@link IapResult} 형식으로 변환한다.
 */
public class ResultConverter {
    public static IapException toIapException(@NonNull OneStoreException e) {
        return new IapException(toIapResult(e));
    }

    /**
     * Wraps the plain result in a new OneStoreException only to reuse the mapping, so the returned
     * IapResult carries that new exception.
     */
    public static IapResult fromResult(@NonNull OneStoreResult result) {
        return toIapResult(new OneStoreException(result));
    }

    /**
     * Codes are not unique: the three IAP_ERROR_ constants and RESULT_DEVELOPER_ERROR all map to
     * 5, and any constant without its own case maps to 9999. For example, RESULT_NEED_LOGIN gives
     * 301, and the description comes from IapResult.getErrorDescription(301).
     */
    public static IapResult toIapResult(@NonNull OneStoreException e) {
        final int code;
        // @formatter:off
        switch (e.getResult()) {
            case RESULT_OK                          : code = 0;     break;
            case RESULT_USER_CANCELED               : code = 1;     break;
            case RESULT_SERVICE_UNAVAILABLE         : code = 2;     break;
            case RESULT_BILLING_UNAVAILABLE         : code = 3;     break;
            case RESULT_ITEM_UNAVAILABLE            : code = 4;     break;
            case RESULT_ERROR                       : code = 6;     break;
            case RESULT_ITEM_ALREADY_OWNED          : code = 7;     break;
            case RESULT_ITEM_NOT_OWNED              : code = 8;     break;
            case IAP_ERROR_DATA_PARSING             : code = 5;     break;
            case IAP_ERROR_SIGNATURE_VERIFICATION   : code = 5;     break;
            case IAP_ERROR_ILLEGAL_ARGUMENT         : code = 5;     break;
            case RESULT_FAIL                        : code = 304;   break;
            case RESULT_NEED_LOGIN                  : code = 301;   break;
            case RESULT_NEED_UPDATE                 : code = 302;   break;
            case RESULT_SECURITY_ERROR              : code = 303;   break;
            // The only negative code in this mapping.
            case RESULT_SERVICE_DISCONNECTED        : code = -1;    break;
            case RESULT_DEVELOPER_ERROR             : code = 5;     break;
            default                                 : code = 9999;  break;
        }
        // @formatter:on

        return new IapResult(code, IapResult.getErrorDescription(code), e);
    }
}
