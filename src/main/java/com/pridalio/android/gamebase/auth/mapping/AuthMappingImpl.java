/*
 * Implements AuthMappingApi by turning each call into a gateway request, sending it through the
 * GamebaseWebSocketManager, and translating the asynchronous reply into listener calls. The three
 * reply handlers share one pattern: parse an AuthToken from the response JSON, route a transport
 * exception straight to onFailure, and otherwise branch on response.isSuccessful(). On an
 * add-mapping failure, the handler also stores the token's mapping ticket on the exception under
 * the key that ForcingMappingTicket.from reads. That ticket can then feed
 * requestAddMappingForcibly. The appId and appKey given at construction go into every request.
 */
package com.pridalio.android.gamebase.auth.mapping;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pridalio.android.gamebase.GamebaseWebSocketManager;
import com.pridalio.android.gamebase.auth.AuthExceptionUtil;
import com.pridalio.android.gamebase.auth.data.AuthToken;
import com.pridalio.android.gamebase.auth.request.AddMappingRequest;
import com.pridalio.android.gamebase.auth.request.RemoveMappingRequest;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.Preconditions;
import com.pridalio.android.gamebase.base.ValueObject;
import com.pridalio.android.gamebase.base.auth.AuthCredential;
import com.pridalio.android.gamebase.base.auth.AuthProviderConfiguration;
import com.pridalio.android.gamebase.base.websocket.LaunchingResult;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.response.ResponseCallback;
import com.pridalio.android.gamebase.response.ServerResponse;

public final class AuthMappingImpl implements AuthMappingApi {

    /**
     * All three operations use this executor, each handing it a request together with an anonymous
     * ResponseCallback.
     */
    private final GamebaseWebSocketManager requestExecutor;

    /**
     * Application credentials passed unchanged into every request this class builds.
     */
    private final String appId;
    private final String appKey;

    /**
     * Stores references only; nothing is sent until one of the request methods is called.
     */
    public AuthMappingImpl(GamebaseWebSocketManager requestExecutor, String appId, String appKey) {
        this.requestExecutor = requestExecutor;

        this.appId = appId;
        this.appKey = appKey;
    }

    @Override
    public void requestAddMapping(@NonNull String accessToken, @NonNull String userIdToBeMapped,
                                   @NonNull AuthProviderConfiguration authProviderConfiguration,
                                   @NonNull AuthCredential authCredential,
                                   @NonNull final AddMappingListener addMappingListener) {
        Logger.d("AuthMapping", "requestAddMapping()");

        // userId, provider configuration and credential are checked before AddMappingRequest is
        // built; accessToken is not checked in this method and goes straight into the request.
        Preconditions.checkNotNull(userIdToBeMapped, "userId");
        Preconditions.checkNotNull(authProviderConfiguration, "providerConfiguration");
        Preconditions.checkNotNull(authCredential, "providerCredential");

        // The seven-argument constructor sends forcing=false and no forcingMappingKey.
        final AddMappingRequest request = new AddMappingRequest(userIdToBeMapped, accessToken,
                false, authProviderConfiguration, authCredential, appId, appKey);

        requestExecutor.request(request, new ResponseCallback() {
            @Override
            public void onResponse(@NonNull LaunchingResult launchingResult, @Nullable ServerResponse response,
                                   @Nullable GamebaseException exception) {

                // Token parsing
                AuthToken authToken = null;
                // Parsing runs before the exception check so that both failure paths can still
                // hand the listener any token the server returned; a null response makes getJson()
                // throw NullPointerException, which is caught here and leaves authToken null.
                try {
                    authToken = ValueObject.fromJson(response.getJson(), AuthToken.class);
                } catch (Exception e) {
                    Logger.v("AuthMapping", e.getMessage());
                }

                // A transport or executor error takes priority over any response content: the
                // listener gets that exception, not one built from the response.
                if (exception != null) {
                    // Request failure
                    addMappingListener.onFailure(authToken, exception);
                } else {
                    // With no exception the response is required, since isSuccessful()
                    // dereferences it on the next line.
                    Preconditions.checkNotNull(response, "response");

                    if (response.isSuccessful()) {
                        // Request success
                        Logger.d("AuthMapping", "Request addMapping successful");
                        Logger.i("AuthMapping", "authToken received");

                        // authToken can still be null here if the JSON did not parse, because the
                        // parse failure above is only logged.
                        addMappingListener.onSuccess(authToken);

                    } else {
                        // Request failure
                        Logger.v("AuthMapping", "Request addMapping failed (" + response.getJson() + ")");

                        // Generate and return exception
                        GamebaseException e = AuthExceptionUtil.createException(
                                "com.pridalio.android.gamebase.auth.mapping.AuthMapping", "addMapping", response);
                        try {
                            // Stores the ticket under forcingMappingTicket, the same key
                            // ForcingMappingTicket.from reads and casts back; if authToken is null
                            // or getAuthMappingTicket throws, the exception is caught and the
                            // failure is reported without the extra.
                            e.putExtra("forcingMappingTicket", authToken.getAuthMappingTicket());

                        } catch (Exception ex) {
                            Logger.d("AuthMapping", "There does not exist forcingMappingTicket key in response.");
                        }
                        // Reached whether or not the ticket was attached.
                        addMappingListener.onFailure(authToken, e);
                    }
                }
            }
        });
    }

    /**
     * Same reply handling as requestAddMapping, but sends forcing=true with forcingMappingKey.
     * Only userId and forcingMappingKey are checked here; the provider configuration and
     * credential are first read when the request builds idPInfo.
     */
    @Override
    public void requestAddMappingForcibly(@NonNull String accessToken,
                                          @NonNull String userIdToBeMapped,
                                          @NonNull String forcingMappingKey,
                                          @NonNull AuthProviderConfiguration authProviderConfiguration,
                                          @NonNull AuthCredential authCredential,
                                          @NonNull final AddMappingListener addMappingListener) {
        Logger.d("AuthMapping", "requestAddMapping forcibly()");

        Preconditions.checkNotNull(userIdToBeMapped, "userId");
        Preconditions.checkNotNull(forcingMappingKey, "forcingMappingKey");

        // Sends forcing=true together with forcingMappingKey; ForcingMappingTicket has a
        // forcingMappingKey field that can supply this value.
        final AddMappingRequest request = new AddMappingRequest(userIdToBeMapped, accessToken,
                true, forcingMappingKey, authProviderConfiguration, authCredential, appId, appKey);

        requestExecutor.request(request, new ResponseCallback() {
            @Override
            public void onResponse(@NonNull LaunchingResult launchingResult, @Nullable ServerResponse response,
                                   @Nullable GamebaseException exception) {

                // Token parsing
                AuthToken authToken = null;
                // A null response leaves authToken null, as in requestAddMapping.
                try {
                    authToken = ValueObject.fromJson(response.getJson(), AuthToken.class);
                } catch (Exception e) {
                    Logger.v("AuthMapping", e.getMessage());
                }

                // Failure routing matches requestAddMapping, so listeners can handle both add
                // paths with the same code.
                if (exception != null) {
                    // Request failure
                    addMappingListener.onFailure(authToken, exception);
                } else {
                    Preconditions.checkNotNull(response, "response");

                    if (response.isSuccessful()) {
                        // Request success
                        Logger.d("AuthMapping", "Request addMapping successful");
                        Logger.i("AuthMapping", "authToken received");

                        addMappingListener.onSuccess(authToken);

                    } else {
                        // Request failure
                        Logger.v("AuthMapping", "Request addMapping failed (" + response.getJson() + ")");

                        // Generate and return exception
                        GamebaseException e = AuthExceptionUtil.createException(
                                "com.pridalio.android.gamebase.auth.mapping.AuthMapping", "addMapping", response);
                        try {
                            // As in requestAddMapping, a repeated failure attaches a fresh ticket
                            // whenever the response yields one.
                            e.putExtra("forcingMappingTicket", authToken.getAuthMappingTicket());

                        } catch (Exception ex) {
                            Logger.d("AuthMapping", "There does not exist forcingMappingTicket key in response.");
                        }
                        addMappingListener.onFailure(authToken, e);
                    }
                }
            }
        });
    }

    @Override
    public void requestRemoveMapping(@NonNull String accessToken, @NonNull String idPCode,
                                      @NonNull String disconnectUserId,
                                      @NonNull final RemoveMappingListener removeMappingListener) {
        Logger.d("AuthMapping", "requestRemoveMapping()");

        // Unlike the add-mapping methods, accessToken is checked here too, and
        // RemoveMappingRequest checks the same three values again in its constructor.
        Preconditions.checkNotNull(idPCode, "providerName");
        Preconditions.checkNotNull(disconnectUserId, "userId");
        Preconditions.checkNotNull(accessToken, "accessToken");

        final RemoveMappingRequest request = new RemoveMappingRequest(idPCode, disconnectUserId, accessToken, appId, appKey);

        requestExecutor.request(request, new ResponseCallback() {
            @Override
            public void onResponse(@NonNull LaunchingResult launchingResult, @Nullable ServerResponse response,
                                   @Nullable GamebaseException exception) {

                // Token parsing
                AuthToken authToken = null;
                try {
                    // Same parse-first order as the add-mapping handlers, so onFailure may still
                    // receive a token.
                    authToken = ValueObject.fromJson(response.getJson(), AuthToken.class);
                } catch (Exception e) {
                    Logger.v("AuthMapping", e.getMessage());
                }

                if (exception != null) {
                    // Request failure
                    removeMappingListener.onFailure(authToken, exception);
                } else {
                    Preconditions.checkNotNull(response, "response");

                    if (response.isSuccessful()) {
                        // Request success
                        Logger.d("AuthMapping", "Request removeMapping successful");
                        Logger.i("AuthMapping", "authToken received");

                        // The token passed on success is the one parsed above; this method does
                        // not inspect its contents.
                        removeMappingListener.onSuccess(authToken);

                    } else {
                        // Request failure
                        Logger.v("AuthMapping", "Request removeMapping failed (" + response.getJson() + ")");

                        // Generate and return exception
                        GamebaseException e = AuthExceptionUtil.createException(
                                "com.pridalio.android.gamebase.auth.mapping.AuthMapping", "removeMapping", response);
                        // No forcing ticket is attached on remove failures; only the exception
                        // built from the response is reported.
                        removeMappingListener.onFailure(authToken, e);
                    }
                }
            }
        });
    }
}
