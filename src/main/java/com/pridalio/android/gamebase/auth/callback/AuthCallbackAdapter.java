package com.pridalio.android.gamebase.auth.callback;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pridalio.android.gamebase.auth.data.AuthToken;
import com.pridalio.android.gamebase.auth.listener.AuthTokenListener;

/**
 * Token listener of the core, heartbeat, analytics, IAP and internal report modules. They take the
 * new token under onAuthTokenUpdated, onAuthTokenChanged or onAuthTokenUpdate: the update is handed
 * to all three, and each implementer overrides the one it uses.
 */
public interface AuthCallbackAdapter extends AuthTokenListener {
    @Override
    default void onAuthTokenUpdated(@NonNull AuthToken authToken, @Nullable String providerName) {
        onAuthTokenChanged(authToken, providerName);
        onAuthTokenUpdate(authToken, providerName);
    }

    default void onAuthTokenChanged(@NonNull AuthToken authToken, @Nullable String providerName) {
    }

    default void onAuthTokenUpdate(@NonNull AuthToken authToken, @Nullable String providerName) {
    }
}
