package com.pridalio.android.push;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * <p>
 * Push 서비스사로부터 token을 받았을 때 콜백.
 * </p>
 */
public interface RequestTokenCallback {

    /**
     * @param result the result
     * @param token the token from the push provider, null on failure
     */
    void onReceive(@NonNull PushResult result, @Nullable String token);
}
