package com.pridalio.android.iap.google.converter;

import android.support.annotation.NonNull;

import com.pridalio.android.iap.IapException;
import com.pridalio.android.iap.IapResult;
import com.pridalio.android.iap.google.billing.BillingException;

/**
 * Turns Play billing response codes into IapResults. The two numberings agree: -2 feature not
 * supported, -1 service disconnected, 0 OK, 1 user canceled, 2 to 6 store errors, 7 already owned,
 * 8 not owned.
 */
public class BillingExceptionConverter {

    private BillingExceptionConverter() {
    }

    @NonNull
    public static IapException convert(@NonNull BillingException e) {
        int code = e.getResult().getCode();
        return new IapException(new IapResult(code, IapResult.getErrorDescription(code), e));
    }

    @NonNull
    public static IapResult toIapResult(int responseCode) {
        return convert(new BillingException(responseCode)).getResult();
    }
}
