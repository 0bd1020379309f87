package com.pridalio.android.push;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * <p>
 * 서버에 등록되어 있는 Push token을 삭제했을 때 콜백.
 * </p>
 */
public interface UnregisterTokenCallback {

    /**
     * <p>
     * Called when a push token is removed from server.
     * </p>
     * 
     * @param result the result
     * @param error the error message
     */
    void onUnregister(@NonNull PushResult result, @Nullable String error);
}
