package com.pridalio.android.gamebase.auth.withdraw;

import android.support.annotation.NonNull;

import com.pridalio.android.gamebase.auth.logout.AuthLogoutApi;

/**
 * Gamebase withdraw call: deletes the member.
 */
public interface AuthWithdrawApi {

    /**
     * Answered as a logout is: onSuccess() or onFailure(GamebaseException).
     */
    interface WithdrawCallback extends AuthLogoutApi.LogoutCallback {
    }

    void withdraw(@NonNull String userId, @NonNull String accessToken, @NonNull WithdrawCallback callback);
}
