/*
 * Declares the logout call, whose outcome arrives only through the LogoutCallback passed in:
 * onSuccess with nothing, or onFailure with the exception.
 */
package com.pridalio.android.gamebase.auth.logout;

import android.support.annotation.NonNull;

import com.pridalio.android.gamebase.base.GamebaseException;

/**
 * Gamebase logout call.
 */
public interface AuthLogoutApi {

    interface LogoutCallback {
        void onSuccess();

        void onFailure(GamebaseException exception);
    }

    void logout(@NonNull String userId, @NonNull String accessToken, @NonNull LogoutCallback callback);
}
