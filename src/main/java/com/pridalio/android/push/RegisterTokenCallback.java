package com.pridalio.android.push;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * <p>
 * Push token을 서버에 등록했을 때 콜백.
 * </p>
 */
public interface RegisterTokenCallback {

    /**
     * @param result the result
     * @param token the registered token, null on failure
     */
    void onRegister(@NonNull PushResult result, @Nullable String token);
}
