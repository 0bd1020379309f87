package com.pridalio.android.gamebase.auth.listener;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pridalio.android.gamebase.auth.data.AuthToken;

/**
 * Gets the new token after every login, logout and withdraw (an empty token with a null provider
 * name when the session ended).
 */
public interface AuthTokenListener extends AuthListener {
    void onAuthTokenUpdated(@NonNull AuthToken authToken, @Nullable String providerName);
}
