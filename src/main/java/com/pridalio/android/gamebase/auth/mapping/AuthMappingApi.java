/*
 * Declares the asynchronous contract for linking another identity provider account to an existing
 * user and for removing such a link. Outcomes arrive only through the listener, and both onSuccess
 * and onFailure receive an AuthToken, which may be null when the reply could not be parsed into
 * one.
 */
package com.pridalio.android.gamebase.auth.mapping;

import android.support.annotation.NonNull;

import com.pridalio.android.gamebase.auth.data.AuthToken;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.auth.AuthCredential;
import com.pridalio.android.gamebase.base.auth.AuthProviderConfiguration;

public interface AuthMappingApi {

    interface AddMappingListener {

        void onSuccess(AuthToken authToken);

        void onFailure(AuthToken authToken, GamebaseException exception);
    }

    interface RemoveMappingListener {

        void onSuccess(AuthToken authToken);

        void onFailure(AuthToken authToken, GamebaseException exception);
    }

    void requestAddMapping(@NonNull String accessToken, @NonNull String userIdToBeMapped,
                            @NonNull AuthProviderConfiguration authProviderConfiguration,
                            @NonNull AuthCredential authCredential,
                            @NonNull AddMappingListener addMappingListener);

    /**
     * Same as requestAddMapping but also takes forcingMappingKey; the implementation sends it with
     * the forcing flag set to true.
     */
    void requestAddMappingForcibly(@NonNull String accessToken,
                                   @NonNull String userIdToBeMapped,
                                   @NonNull String forcingMappingKey,
                                   @NonNull AuthProviderConfiguration authProviderConfiguration,
                                   @NonNull AuthCredential authCredential,
                                   @NonNull AddMappingListener addMappingListener);

    /**
     * idPCode names the provider link to remove from disconnectUserId.
     */
    void requestRemoveMapping(@NonNull String accessToken, @NonNull String idPCode,
                               @NonNull String disconnectUserId,
                               @NonNull RemoveMappingListener removeMappingListener);
}
