/*
 * Signs a user in through the gateway in two ways, with a credential already issued by an identity
 * provider or with a provider configuration plus credential. Each way builds a request object
 * carrying this client's id and secret and sends it through the shared web socket manager. Both
 * callbacks follow the same path: parse the answer into an AuthToken, then report a transport
 * failure, a server-side failure or success to the caller's listener. Only the token-login failure
 * callback also carries two reset flags, taken from the server answer when one arrived.
 */
package com.pridalio.android.gamebase.auth.login;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pridalio.android.gamebase.GamebaseWebSocketManager;
import com.pridalio.android.gamebase.auth.AuthExceptionUtil;
import com.pridalio.android.gamebase.auth.data.AuthToken;
import com.pridalio.android.gamebase.auth.request.IdPLoginRequest;
import com.pridalio.android.gamebase.auth.request.TokenLoginRequest;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.ValueObject;
import com.pridalio.android.gamebase.base.auth.AuthCredential;
import com.pridalio.android.gamebase.base.auth.AuthProviderConfiguration;
import com.pridalio.android.gamebase.base.websocket.LaunchingResult;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.base.Preconditions;
import com.pridalio.android.gamebase.response.ResponseCallback;
import com.pridalio.android.gamebase.response.ServerResponse;

import java.util.Map;

/**
 * 로그인을 진행을 담당하는 클래스.
 */
public final class AuthLogin implements AuthLoginApi {

    /**
     * Tag used for every log line written by this class.
     */
    public static final String TAG = "AuthLogin";

    /**
     * Passed to AuthExceptionUtil as the domain of each exception built from a failed answer; it
     * spells this class's full name.
     */
    public static final String LOGIN_CLASS_NAME = "com.pridalio.android.gamebase.auth.login.AuthLogin";

    /**
     * Same values the transport-failure path of loginWithToken passes as literals: reset the auth
     * token, keep the last logged-in provider.
     */
    public static final boolean DEFAULT_SHOULD_RESET_AUTH_TOKEN = true;
    public static final boolean DEFAULT_SHOULD_RESET_LAST_LOGGED_IN_PROVIDER = false;

    /**
     * Shared connection that every login request goes through; answers come back through a
     * ResponseCallback.
     */
    private final GamebaseWebSocketManager webSocketManager;

    /**
     * Client credentials copied into every request built here.
     */
    private final String clientId;
    private final String clientSecret;

    public AuthLogin(GamebaseWebSocketManager webSocketManager, String clientId, String clientSecret) {
        this.webSocketManager = webSocketManager;
        this.clientId = clientId;
        this.clientSecret = clientSecret;
    }

    @Override
    public void loginWithToken(@NonNull String providerIdPCode,
                               @NonNull String providerCredential,
                               @Nullable Map<String, Object> options,
                               @NonNull final TokenLoginCallback listener) {
        Logger.d(TAG, "requestTokenLogin()");
        Preconditions.checkNotNull(providerIdPCode, "providerName");
        Preconditions.checkNotNull(providerCredential, "accessToken");

        // Options may be null and are handed to the request as given.
        TokenLoginRequest request = new TokenLoginRequest(providerIdPCode, providerCredential, options, clientId, clientSecret);
        this.webSocketManager.request(request, new ResponseCallback() {
            @Override
            public void onResponse(@NonNull LaunchingResult launchResult,
                                   @Nullable ServerResponse response, @Nullable GamebaseException launchException) {

                // Parsing runs before the outcome is checked, so failure callbacks can also
                // receive whatever token the server sent; if response is null or its JSON does not
                // map, the exception is only logged and authToken stays null.
                AuthToken authToken = null;
                try {
                    authToken = ValueObject.fromJson(response.getJson(), AuthToken.class);
                } catch (Exception e) {
                    Logger.v(TAG, e.getMessage());
                }

                // A launch exception means no usable answer arrived, so the listener is told to
                // reset the token but keep the last provider.
                if (launchException != null) {
                    listener.onFailure(authToken, launchException, true, false);
                } else {
                    Preconditions.checkNotNull(response, "response");

                    if (response.isSuccessful() == false) {
                        Logger.v(TAG, "Request tokenLogin failed (" + response.getJson() + ")");

                        // Here the server answer, not a default, decides what the caller should
                        // clear.
                        boolean shouldResetAuthToken = response.shouldResetAuthToken();
                        boolean shouldResetLastLoggedInProvider = response.shouldResetLastLoggedInProvider();

                        // The api name tokenLogin labels the exception alongside this class's
                        // domain.
                        GamebaseException exception = AuthExceptionUtil.createException(LOGIN_CLASS_NAME, "tokenLogin", response);

                        listener.onFailure(authToken, exception, shouldResetAuthToken, shouldResetLastLoggedInProvider);
                    } else {
                        Logger.d(TAG, "Request tokenLogin successful");
                        // Only the user id is logged, not the tokens the answer carries.
                        Logger.i(TAG, "authToken: userId=" + authToken.getUserId());

                        listener.onSuccess(authToken);
                    }
                }
            }
        });
    }

    @Override
    public void loginWithIdPCredential(@NonNull AuthProviderConfiguration authProviderConfiguration,
                                       @NonNull AuthCredential authProviderCredential,
                                       @NonNull final IdpLoginCallback listener) {
        Logger.d(TAG, "requestLoginWithIdPCredential()");

        Preconditions.checkNotNull(authProviderConfiguration, "authProviderConfiguration");
        Preconditions.checkNotNull(authProviderCredential, "authProviderCredential");

        // Unlike token login, the provider configuration and credential objects go into the
        // request instead of plain strings.
        IdPLoginRequest request = new IdPLoginRequest(authProviderConfiguration, authProviderCredential, clientId, clientSecret);
        this.webSocketManager.request(request, new ResponseCallback() {
            @Override
            public void onResponse(@NonNull LaunchingResult launchResult,
                                   @Nullable ServerResponse response, @Nullable GamebaseException launchException) {

                // Same parse-first step as token login: a null response or unmappable JSON leaves
                // authToken null, and failures still pass it on.
                AuthToken authToken = null;
                try {
                    authToken = ValueObject.fromJson(response.getJson(), AuthToken.class);
                } catch (Exception e) {
                    Logger.v(TAG, e.getMessage());
                }

                // This listener takes no reset flags, so a transport failure and a server failure
                // reach it the same way.
                if (launchException != null) {
                    listener.onFailure(authToken, launchException);
                } else {
                    Preconditions.checkNotNull(response, "response");

                    if (response.isSuccessful() == false) {
                        Logger.v(TAG, "Request idpLogin failed (" + response.getJson() + ")");

                        // The api name idPLogin labels the exception, keeping it apart from
                        // token-login failures.
                        GamebaseException exception = AuthExceptionUtil.createException(LOGIN_CLASS_NAME, "idPLogin", response);

                        listener.onFailure(authToken, exception);
                    } else {
                        Logger.d(TAG, "Request idpLogin successful");
                        Logger.i(TAG, "authToken: userId=" + authToken.getUserId());

                        listener.onSuccess(authToken);
                    }
                }
            }
        });
    }
}
