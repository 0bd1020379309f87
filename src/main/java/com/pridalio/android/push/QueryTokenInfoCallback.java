package com.pridalio.android.push;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * <p>
 * 서버에 등록된 Push token 정보를 조회했을 때 콜백.
 * </p>
 */
public interface QueryTokenInfoCallback {

    /**
     * @param result the result
     * @param info the token info, null on failure
     */
    void onQuery(@NonNull PushResult result, @Nullable TokenInfo info);
}
