package com.pridalio.android.gamebase.auth;

import android.support.annotation.NonNull;

import com.pridalio.android.gamebase.base.GamebaseError;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.response.ServerResponse;

import java.util.HashMap;
import java.util.Map;

/**
 * Turns a failed gateway response into the client error of that API, keeping the server's code
 * as the cause and the transaction id as an extra.
 */
public final class AuthExceptionUtil {
    private AuthExceptionUtil() {
    }

    public static GamebaseException createException(@NonNull String domain, @NonNull String apiName,
                                                    @NonNull ServerResponse response) {
        Map<String, Object> extra = new HashMap<String, Object>();
        extra.put("transactionId", response.getTransactionId());

        return GamebaseError.newErrorByServerError(domain, apiName,
                response.getResultCode(), response.getResultMessage(), extra);
    }
}
