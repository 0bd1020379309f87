package com.pridalio.android.gamebase.auth.withdraw;

import android.support.annotation.NonNull;

import com.pridalio.android.gamebase.base.GamebaseException;

/**
 * Gamebase withdraw call: deletes the member.
 */
public interface AuthWithdrawApi {

    interface WithdrawCallback {
        void onSuccess();

        void onFailure(GamebaseException exception);
    }

    void withdraw(@NonNull String userId, @NonNull String accessToken, @NonNull WithdrawCallback callback);
}
