package com.pridalio.android.gamebase.auth.login;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pridalio.android.gamebase.auth.data.AuthToken;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.auth.AuthCredential;
import com.pridalio.android.gamebase.base.auth.AuthProviderConfiguration;

import java.util.Map;

/**
 * Gamebase login calls. Results arrive only through the callback passed to each call.
 */
public interface AuthLoginApi {

    interface IdpLoginCallback {
        void onSuccess(AuthToken authToken);

        void onFailure(AuthToken authToken, GamebaseException exception);
    }

    /**
     * The two flags tell the caller whether to drop the stored token and the last provider.
     */
    interface TokenLoginCallback {
        void onSuccess(AuthToken authToken);

        void onFailure(AuthToken authToken, GamebaseException exception,
                       boolean shouldResetAuthToken, boolean shouldResetLastLoggedInProvider);
    }

    void loginWithToken(@NonNull String providerIdPCode, @NonNull String providerCredential,
                        @Nullable Map<String, Object> options, @NonNull TokenLoginCallback callback);

    void loginWithIdPCredential(@NonNull AuthProviderConfiguration authProviderConfiguration,
                                @NonNull AuthCredential authProviderCredential,
                                @NonNull IdpLoginCallback callback);
}
