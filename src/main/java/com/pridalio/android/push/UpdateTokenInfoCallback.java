package com.pridalio.android.push;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * <p>
 * Push token 정보를 서버에 업데이트하고 {@link TokenInfo} 객체를 받았을 때 콜백.
 * </p>
 */
public interface UpdateTokenInfoCallback {
    /**
     * <p>
     * Push token 정보가 서버에 업데이트되었을 때 호출.
     * </p>
     * 
     * @param result the result
     * @param info TokenInfo
     * @see PushResult
     * @see TokenInfo
     */
    void onUpdate(@NonNull PushResult result, @Nullable TokenInfo info);
}
