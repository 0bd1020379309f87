/*
 * Keeps one process-wide authentication session and runs the login, account-mapping, logout,
 * withdrawal and account-transfer requests against the server clients that initialize builds. A
 * login either asks the provider manager for an IdP credential or takes one from the caller, then
 * sends it to the server. On success it stores the provider name and token in preferences and
 * tells the token listeners. Login and mapping requests set an in-progress flag, the wrapped
 * callbacks clear it when a result arrives, and a second such request is refused until then.
 * Failed logins log out of the IdP and, for a ban with the retry policy on, show a ban popup
 * before reporting. initialize has to run before the request methods, which dereference the
 * provider manager and clients it creates.
 */
package com.pridalio.android.gamebase;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.pridalio.android.gamebase.auth.AuthProviderManager;
import com.pridalio.android.gamebase.auth.data.AuthGamebaseToken;
import com.pridalio.android.gamebase.auth.data.AuthToken;
import com.pridalio.android.gamebase.auth.data.BanInfo;
import com.pridalio.android.gamebase.auth.listener.AuthListener;
import com.pridalio.android.gamebase.auth.listener.AuthTokenListener;
import com.pridalio.android.gamebase.auth.login.AuthLoginApi;
import com.pridalio.android.gamebase.auth.login.AuthLogin;
import com.pridalio.android.gamebase.auth.logout.AuthLogoutApi;
import com.pridalio.android.gamebase.auth.logout.AuthLogout;
import com.pridalio.android.gamebase.auth.mapping.AuthMappingApi;
import com.pridalio.android.gamebase.auth.mapping.AuthMappingImpl;
import com.pridalio.android.gamebase.auth.popup.BanPopup;
import com.pridalio.android.gamebase.auth.transfer.TransferAccountApi;
import com.pridalio.android.gamebase.auth.transfer.TransferAccountManager;
import com.pridalio.android.gamebase.auth.transfer.data.TransferAccountInfo;
import com.pridalio.android.gamebase.auth.transfer.data.TransferAccountRenewConfiguration;
import com.pridalio.android.gamebase.auth.withdraw.AuthWithdrawApi;
import com.pridalio.android.gamebase.auth.withdraw.AuthWithdrawClient;
import com.pridalio.android.gamebase.base.GamebaseError;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.JsonUtil;
import com.pridalio.android.gamebase.base.ParameterValidator;
import com.pridalio.android.gamebase.base.PreferencesUtil;
import com.pridalio.android.gamebase.base.ValueObject;
import com.pridalio.android.gamebase.base.auth.AuthProviderConfiguration;
import com.pridalio.android.gamebase.base.auth.AuthCredential;
import com.pridalio.android.gamebase.base.auth.AuthProviderProfile;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.internal.BaseLaunchingInfoListener;
import com.pridalio.android.gamebase.launching.data.LaunchingForceRemoteSettings;
import com.pridalio.android.gamebase.launching.data.LaunchingInfo;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import org.json.JSONException;

/**
 * Extends BaseLaunchingInfoListener so that launching-info updates reach onLaunchingInfoUpdate at
 * the end of the class, which hands them on to the provider manager.
 */
final class GamebaseAuth extends BaseLaunchingInfoListener {

    /**
     * GamebaseAuth SingleTon Instance Holder 클래스
     */
    private static class InstanceHolder {
        /**
         * Holder idiom: the instance is built when InstanceHolder is first loaded, which happens
         * on the first getInstance call. Class initialization runs once, so every caller shares
         * this one object and the session state it holds.
         */
        private static final GamebaseAuth instance = new GamebaseAuth();
    }

    /**
     * GamebaseAuth SingleTon Instance 획득
     *
     * @return GamebaseAuth의 Singleton instance
     */
    public static GamebaseAuth getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * 인증 로그인 결과를 전달 받기 위한 리스너 목록
     */
    private Set<AuthListener> authListeners = new CopyOnWriteArraySet<>();

    /**
     * 밴 팝업 표시 및 액티비티 결과 처리를 담당하는 핸들러
     */
    private BanPopup activityResultHandler = new BanPopup();

    /**
     * 현재 로그인 된 유저 정보<br>
     * 로그인 되어 있지 않으면 userId가 비어 있음
     *
     */
    private AuthToken authToken;

    /**
     * IdP 프로바이더의 로그인, 로그아웃 및 설정을 관리하는 객체
     */
    private AuthProviderManager providerManager;

    /**
     * 로그인한 사용자의 밴 정보
     */
    private BanInfo banInfo;
    
    /**
     * 게임베이스 로그인 API를 처리하는 핸들러.
     *
     */
    private AuthLoginApi loginClient;

    /**
     * 계정 맵핑 API를 처리하는 핸들러.
     *
     */
    private AuthMappingApi mappingClient;

    /**
     * 게임베이스의 로그아웃을 처리하는 핸들러.
     *
     */
    private AuthLogoutApi logoutClient;

    /**
     * 게임베이스의 계정 삭제를 처리하는 핸들러.
     *
     */
    private AuthWithdrawApi withdrawClient;

    /**
     * Server client for querying, issuing, renewing and redeeming transfer accounts. Like the
     * other clients it is assigned in initialize and stays null until then.
     */
    private TransferAccountApi transferClient;

    /**
     * 로그인 중 밴 에러 수신 시 밴 팝업을 표시할지 여부
     */
    private boolean loginRetryEnabled;

    /**
     * 마지막으로 로그인한 프로바이더 정보
     */
    private String lastLoggedInProvider;

    /**
     * 현재 로그인 진행 중인 상태 여부
     */
    private boolean loginInProgress;

    /**
     * Private so that getInstance is the only way to obtain the object. Fields are filled by
     * initialize, not here.
     */
    private GamebaseAuth() {
    }

    /**
     * Every public request reports through this wrapper, so the in-progress flag is cleared on
     * each exit, including early validation failures that never set it. The callback may be null.
     * A 3010 answer skips it, as the flag then belongs to the request still running.
     */
    private GamebaseCallback wrapCallback(@Nullable final GamebaseCallback callback) {
        return new GamebaseCallback() {
            @Override
            public void onCallback(GamebaseException exception) {
                // The flag is cleared before the caller's callback runs, so a caller that starts
                // another login or mapping from inside its callback is not refused as still in
                // progress.
                endAuthProcess();

                if (exception != null) {
                    Logger.w("GamebaseAuth", exception.toString());
                }

                if (callback != null) {
                    callback.onCallback(exception);
                }
            }
        };
    }

    /**
     * Shared by the logout success and failure paths. It resets the token to a new empty one and
     * persists that, logs out of the IdPs through the provider manager, then notifies token
     * listeners with a null provider name. The listeners receive the new empty token because
     * clearAuthToken has already replaced authToken.
     */
    private void clearSession(@NonNull Activity activity) {
        clearAuthToken();
        providerManager.logout(activity);
        notifyTokenListeners(authToken, null);
    }

    /**
     * 로그인 중 밴 에러 발생 시 처리.<br>
     * - 밴 팝업을 디스플레이하고, 팝업이 닫히면 에러를 콜백으로 전달<br>
     *
     * @param activity 팝업을 띄울 액티비티
     * @param exception 이벤트 결과
     * @param callback 이벤트 결과를 전달받을 콜백
     *
     */
    private void handleLoginError(@NonNull Activity activity,
                                  @Nullable final GamebaseException exception,
                                  @Nullable final GamebaseDataCallback<AuthToken> callback) {
        // Reads the ban info stored by setBanInfo, so callers run setBanInfo(authToken) first. The
        // error reaches the callback only after the popup is closed, and the popup depends on
        // onActivityResult being forwarded to activityResultHandler.
        BanInfo banInfo = getBanInfo();
        activityResultHandler.showBanPopup(activity, banInfo,
                new BanPopup.OnCloseListener() {
                    @Override
                    public void onClose() {
                        if (callback != null) {
                            callback.onCallback(null, exception);
                        }
                    }
                });
    }

    /**
     * IdP 인증 결과를 이용하여 요청한 프로바이더로 게임베이스 로그인을 시도한다.<br>
     * 실패 시 해당 프로바이더에서 로그아웃한다.<br>
     *
     * @param activity 외부 로그인 시 대화 상자를 디스플레이할 액티비티
     * @param providerConfiguration 로그인할 프로바이더의 설정 정보를 담은 객체
     * @param idPCredential IdP 인증 결과를 포함하는 객체
     * @param callback 이벤트 결과를 전달받을 콜백
     */
    private void loginWithCredential(final Activity activity,
                                     final AuthProviderConfiguration providerConfiguration,
                                     final AuthCredential idPCredential,
                                     final GamebaseDataCallback<AuthToken> callback) {
        // Captured before the request so that the success and failure handlers record, and log out
        // of, the same provider that was asked for.
        final String oldProviderName = providerConfiguration.getProviderName();
        // Drops ban info left by an earlier attempt, so getBanInfo reflects only this login.
        setBanInfo(null);

        loginClient.loginWithIdPCredential(providerConfiguration, idPCredential,
                new AuthLoginApi.IdpLoginCallback() {
            @Override
            public void onSuccess(AuthToken authToken) {
                // The token and provider are stored before the extra params are persisted and
                // before the callback runs, so the caller already sees isLoggedIn as true inside
                // its callback.
                onLoginSuccess(oldProviderName, authToken);
                try {
                    // The extra params are persisted for loginForLastLoggedInProvider, which reads
                    // "authExtraParams" back. A serialization failure is only logged and the login
                    // still succeeds.
                    if (providerConfiguration.getExtraParams() != null) {
                        PreferencesUtil.putMap("authExtraParams", providerConfiguration.getExtraParams());
                    }
                } catch (JSONException e) {
                    Logger.e("GamebaseAuth", e.toString());
                }
                callback.onCallback(authToken, null);
            }

            @Override
            public void onFailure(AuthToken authToken, GamebaseException exception) {
                int code = exception.getCode();
                Logger.d("GamebaseAuth", "loginWithIdPCredential.onFail, exception.code=" + code);

                // For codes 110 and 101 the token and IdP session are left untouched and the error
                // goes straight to the caller. Every other code resets the local session and logs
                // out of the provider first.
                if (code == 110 || code == 101) {
                    callback.onCallback(authToken, exception);
                } else {
                    // Example: a rejection with code 7 clears the token, logs out of the requested
                    // provider and stores the ban info from the returned token. With
                    // loginRetryEnabled set it then shows the ban popup and holds the callback
                    // until the popup closes.
                    clearAuthToken();
                    providerManager.logoutProvider(activity, oldProviderName);

                    switch (exception.getCode()) {
                        case 7 : // Banned
                            setBanInfo(authToken);
                            // With loginRetryEnabled false, control falls out of the switch to the
                            // common callback below, so a ban is reported at once and no popup is
                            // shown.
                            if (loginRetryEnabled) {
                                handleLoginError(activity, exception, callback);
                                return;
                            }
                    }

                    callback.onCallback(authToken, exception);
                }
            }
        });
    }

    /**
     * Called after the server has removed a mapping. It copies the updated mapping list from the
     * server result into the held token and keeps the token's other fields. It then logs out of
     * the IdP named by providerName, which removeMapping fills with its mappingKey.
     */
    private void onRemoveMappingSuccess(@NonNull Activity activity,
                                        @NonNull String providerName,
                                        @NonNull AuthToken authToken) {
        getAuthToken().setAuthMappingList(authToken.getAuthMappingList());  // 계정 맵핑 삭제 후, 기 성공한 로그인의 result data를 업데이트
        providerManager.logoutProvider(activity, providerName);
    }

    /**
     * 마지막 로그인 처리가 실패했을 경우의 처리.<br>
     * 에러 코드가 110, 101이 아니면 전달받은 값에 따라 로그인 토큰과 마지막 로그인 프로바이더를 초기화하고,<br>
     * 마지막 로그인한 프로바이더에서 로그아웃한다.<br>
     *
     * @param activity 외부 로그인 시 대화 상자를 디스플레이할 액티비티
     * @param providerName 프로바이더의 이름
     * @param authToken 마지막 로그인 결과에 따라 생성된 사용자 토큰
     * @param exception 이벤트 결과
     * @param shouldClearAuthToken 로그인 토큰 삭제 여부
     * @param shouldResetLastLoggedInProvider 마지막 로그인 서드파티 프로바이더 아이디 삭제 여부
     * @param callback 이벤트 결과를 전달받을 콜백
     */
    private void onLastLoggedInLoginFailed(final Activity activity,
                                           final String providerName,
                                           final AuthToken authToken,
                                           final GamebaseException exception,
                                           final boolean shouldClearAuthToken,
                                           final boolean shouldResetLastLoggedInProvider,
                                           @NonNull final GamebaseDataCallback<AuthToken> callback) {
        int code = exception.getCode();
        Logger.d("GamebaseAuth", "onLastLoggedInLoginFailed, exception.code=" + code);

        // Same split as in the credential login: 110 and 101 leave all local state alone. For
        // other codes the two flags from the token-login result decide how much is dropped.
        if (code == 110 || code == 101) {
            callback.onCallback(authToken, exception);
        } else {
            Logger.d("GamebaseAuth", "shouldClearAuthToken: " + shouldClearAuthToken);
            // Example: with shouldClearAuthToken true and shouldResetLastLoggedInProvider false,
            // the token is reset and persisted empty but the provider name survives in memory and
            // preferences.
            if (shouldClearAuthToken) {
                Logger.d("GamebaseAuth", "Reset AuthToken to null.");
                clearAuthToken();
            }

            Logger.d("GamebaseAuth", "shouldResetLastLoggedInProvider: " + shouldResetLastLoggedInProvider);
            if (shouldResetLastLoggedInProvider) {
                Logger.d("GamebaseAuth", "Reset last logged in provider to null.");
                // Goes through setLastLoggedInProvider, so both the field and the preference key
                // are reset together.
                setLastLoggedInProvider(null);
            }

            Logger.d("GamebaseAuth", "Try to logout (" + providerName + ")");
            // This provider logout runs for every non-110/101 failure, even when neither flag
            // asked for local state to be dropped.
            providerManager.logoutProvider(activity, providerName);

            switch (code) {
                // Ban handling matches the credential login: store the ban info, then show the
                // popup if loginRetryEnabled is set, otherwise fall through to the callback.
                case 7 : // Banned
                    setBanInfo(authToken);
                    if (loginRetryEnabled) {
                        handleLoginError(activity, exception, callback);
                        return;
                    }
            }

            callback.onCallback(authToken, exception);
        }
    }

    /**
     * Shared by all mapping entry points. It sends the IdP credential to attach that provider to
     * the user named by userId and accessToken. Success updates the session through
     * onAddMappingSuccess. A failure other than 110 or 101 logs out of the provider just used but
     * keeps the Gamebase login.
     */
    private void addMappingWithCredential(@NonNull final Activity activity,
                                          @NonNull final String providerName,
                                          @NonNull String userId,
                                          @NonNull String accessToken,
                                          boolean isForceMapping,
                                          @Nullable String forcingMappingKey,
                                          @NonNull AuthProviderConfiguration providerConfiguration,
                                          @NonNull AuthCredential idPCredential,
                                          @NonNull final GamebaseDataCallback<AuthToken> callback) {
        AuthMappingApi.AddMappingListener listener = new AuthMappingApi.AddMappingListener() {
            @Override
            public void onSuccess(AuthToken authToken) {
                onAddMappingSuccess(providerName, authToken);
                callback.onCallback(authToken, null);
            }

            @Override
            public void onFailure(AuthToken authToken, GamebaseException exception) {
                int code = exception.getCode();
                Logger.d("GamebaseAuth", "on AddMappingWithIdPCredential, exception.code=" + code);

                if (code == 110 || code == 101) {
                    callback.onCallback(authToken, exception);
                } else {
                    providerManager.logoutProvider(activity, providerName);
                    callback.onCallback(authToken, exception);
                }
            }
        };

        // A forced request needs both the flag and a non-empty key. Example: addMapping with
        // isForceMapping true passes a null key, so it still goes through requestAddMapping. Only
        // the addMappingForcibly methods supply a key.
        if (isForceMapping && forcingMappingKey != null && !forcingMappingKey.isEmpty()) {
            mappingClient.requestAddMappingForcibly(accessToken, userId, forcingMappingKey,
                    providerConfiguration, idPCredential, listener);
        } else {
            mappingClient.requestAddMapping(accessToken, userId, providerConfiguration, idPCredential, listener);
        }
    }

    /**
     * Reads the name written by setLastLoggedInProvider and returns null when nothing has been
     * saved under that key.
     */
    private static String loadLastLoggedInProviderName() {
        Logger.d("GamebaseAuth", "loadLastLoggedInProviderName()");
        String providerName = PreferencesUtil.getString("auth_last_logged_in_provider", null);
        return providerName;
    }

    /**
     * Persists the gamebase token as JSON under "auth_gamebase_token". setAuthToken calls it on
     * every token change, including clears.
     */
    private static void saveGamebaseToken(AuthGamebaseToken authGamebaseToken) {
        Logger.d("GamebaseAuth", "saveGamebaseToken()");
        PreferencesUtil.putString("auth_gamebase_token", authGamebaseToken.toJsonString());
    }

    @NonNull
    private static AuthGamebaseToken loadGamebaseToken() {
        Logger.d("GamebaseAuth", "loadGamebaseToken()");

        String savedAuthGamebaseToken = PreferencesUtil.getString("auth_gamebase_token", null);
        Logger.i("GamebaseAuth", "Gamebase token from preference: " + maskSecret(savedAuthGamebaseToken));

        AuthGamebaseToken authGamebaseToken = null;
        if (!TextUtils.isEmpty(savedAuthGamebaseToken)) {
            authGamebaseToken = ValueObject.fromJson(savedAuthGamebaseToken, AuthGamebaseToken.class);
        } else {
            authGamebaseToken = new AuthGamebaseToken();
        }

        return authGamebaseToken;
    }

    /**
     * Creates an empty token on first use, so isLoggedIn and the getters can read fields before
     * initialize or any login without null checks.
     */
    @NonNull
    private AuthToken getAuthToken() {
        if (authToken == null) {
            authToken = new AuthToken();
        }

        return authToken;
    }

    /**
     * A null argument is replaced by a new empty token, which is how clearAuthToken drops the
     * session. In both cases the gamebase part is saved, so the next initialize restores whatever
     * is current now.
     */
    private void setAuthToken(@Nullable AuthToken authToken) {
        if (null != authToken) {
            this.authToken = authToken;
        } else {
            this.authToken = new AuthToken();
        }

        saveGamebaseToken(this.authToken.getGamebaseToken());
    }

    /**
     * Order matters: the provider name and token are stored before listeners run, so
     * getLastLoggedInProvider and getAccessToken already return the new values inside
     * onAuthTokenUpdated. Used by the transfer-account guest login.
     */
    private void onProviderLoginSuccess(@NonNull String providerName, @NonNull AuthToken authToken) {
        setLastLoggedInProvider(providerName);
        setAuthToken(authToken);
        notifyTokenListeners(authToken, providerName);
    }

    /**
     * Same steps as onProviderLoginSuccess. Used by credential and token logins and by a mapping
     * that replaces a guest session.
     */
    private void onLoginSuccess(@NonNull String providerName, @NonNull AuthToken authToken) {
        setLastLoggedInProvider(providerName);
        setAuthToken(authToken);
        notifyTokenListeners(authToken, providerName);
    }

    /**
     * If the session came from "guest" (compared ignoring case), the mapped provider becomes the
     * session's provider through onLoginSuccess, which stores the server's token and notifies
     * listeners. Example: last provider "GUEST" and a mapping of provider "p" make "p" the last
     * provider. If the last provider is already "p", only the mapping list changes.
     */
    private void onAddMappingSuccess(@NonNull String providerName,
                                     @NonNull AuthToken authToken) {
        String lastLoggedInProvider = getLastLoggedInProvider();
        if (!TextUtils.isEmpty(lastLoggedInProvider) &&
                lastLoggedInProvider.equalsIgnoreCase("guest")) {
            onLoginSuccess(providerName, authToken);
        }
        // After onLoginSuccess the held token is the argument itself, so this copy changes
        // nothing. Otherwise it brings the existing session's mapping list up to date.
        getAuthToken().setAuthMappingList(authToken.getAuthMappingList());
    }

    /**
     * Resets only the token. The last-logged-in provider is left for callers to reset separately.
     */
    private void clearAuthToken() {
        Logger.d("GamebaseAuth", "clearAuthToken()");
        setAuthToken(null);
    }

    /**
     * Paired with endAuthProcess in the wrapped callbacks. Callers set it only after the
     * already-in-progress check has passed.
     */
    private void beginAuthProcess() {
        setLoginInProgress(true);
    }

    private void endAuthProcess() {
        setLoginInProgress(false);
    }

    /**
     * Synchronized on the instance so that a flag written on one thread is seen by callbacks that
     * may arrive on another.
     */
    private void setLoginInProgress(boolean inProgress) {
        synchronized (this) {
            this.loginInProgress = inProgress;
        }
    }

    private boolean isAuthProcessInProgress() {
        synchronized (this) {
            return this.loginInProgress;
        }
    }

    /**
     * Writes the preference and the field together, so getLastLoggedInProvider now and
     * loadLastLoggedInProviderName after a restart agree.
     */
    private void setLastLoggedInProvider(String providerName) {
        Logger.d("GamebaseAuth", "setLastLoggedInProvider()");
        PreferencesUtil.putString("auth_last_logged_in_provider", providerName);

        lastLoggedInProvider = providerName;
    }

    /**
     * A null token clears the ban info. Otherwise it takes the token's ban info and substitutes an
     * empty BanInfo when the server sent none, so getBanInfo and the popup still get an object.
     */
    private void setBanInfo(AuthToken authToken) {
        Logger.d("GamebaseAuth", "setBanInfo(" + ((authToken == null) ? "null" : authToken.toString()) + ")");

        if (authToken == null) {
            this.banInfo = null;
            return;
        }

        BanInfo banInfo = authToken.getBanInfo();
        if (banInfo == null) {
            Logger.w("GamebaseAuth", "BanInfo is null");
            banInfo = new BanInfo();
        }

        // Customer-service text and URL are copied from the launching info when it is present, for
        // the popup to show.
        LaunchingInfo launchingInfo = GamebaseLaunchingManager.getInstance().getLaunchingInfo();
        if (launchingInfo != null) {
            banInfo.csInfo  = launchingInfo.getCsInfo();
            banInfo.csUrl   = launchingInfo.getCsUrl();
        }

        this.banInfo = banInfo;
    }

    /**
     * Only listeners that implement AuthTokenListener are told; other AuthListener kinds are
     * skipped. Iterating the copy-on-write set lets a listener add or remove listeners during the
     * call without a ConcurrentModificationException.
     */
    private void notifyTokenListeners(@NonNull AuthToken authToken, @Nullable String providerName) {
        for (AuthListener l : authListeners) {
            if (l instanceof AuthTokenListener) {
                ((AuthTokenListener)l).onAuthTokenUpdated(authToken, providerName);
            }
        }
    }

    /**
     * 인증 처리 완료 시 진행 상태를 해제하고, 에러를 로그로 남긴 후 결과를 원래 콜백으로 전달하는 wrap
     *
     * @param callback 결과를 전달받을 콜백
     * @return wrapped 콜백
     */
    private <T> GamebaseDataCallback<T> wrapDataCallback(@Nullable final GamebaseDataCallback<T> callback) {
        return new GamebaseDataCallback<T>() {
            @Override
            public void onCallback(T result, GamebaseException exception) {
                // Cleared before forwarding for the same reason as in wrapCallback. The exception
                // is logged once here, so the request paths need not log it again before
                // reporting.
                endAuthProcess();

                if (exception != null) {
                    Logger.w("GamebaseAuth", exception.toString());
                }

                if (callback != null) {
                    callback.onCallback(result, exception);
                }
            }
        };
    }

    /**
     * 토큰 값이 로그에 노출되지 않도록 존재 여부만 표시
     */
    private static String maskSecret(@Nullable String secret) {
        // Logs only whether a value exists: a null secret prints as "null" and any non-empty one
        // as four asterisks, so tokens stay out of the logs.
        return TextUtils.isEmpty(secret) ? String.valueOf(secret) : "****";
    }

    /**
     * Returns null before initialize, because the provider manager is created there.
     */
    public String getAuthProviderAccessToken(@NonNull String providerName) {
        return (null == this.providerManager) ? null : this.providerManager.getProviderAccessToken(providerName);
    }

    /**
     * Forwards activity results to both the provider manager, for IdP sign-in screens, and the ban
     * popup. Either may still be absent, hence the null checks.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (providerManager != null) {
            providerManager.onActivityResult(requestCode, resultCode, data);
        }
        if(activityResultHandler != null){
            activityResultHandler.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Server logout of the current session. It reports through the wrapped callback and does not
     * check or set the in-progress flag.
     */
    public void logout(@NonNull final Activity activity, @Nullable final GamebaseCallback callback) {
        Logger.d("GamebaseAuth", "logout()");
        final GamebaseCallback wrapped = wrapCallback(callback);

        // Not logged in gives NOT_LOGGED_IN without any server call or local change.
        if (!isLoggedIn()) {
            GamebaseException exception = GamebaseError.newError("com.pridalio.android.gamebase.GamebaseAuth", GamebaseError.NOT_LOGGED_IN);
            wrapped.onCallback(exception);
            return;
        }

        String userId = getAuthToken().getUserId();
        String accessToken = getAuthToken().getAccessToken();

        Logger.i("GamebaseAuth", "userId: " + userId);
        Logger.i("GamebaseAuth", "accessToken: " + maskSecret(accessToken));

        ParameterValidator.validate(userId, "userId");
        ParameterValidator.validate(accessToken, "accessToken");

        // Both outcomes clear the local session and report success with a null exception. A server
        // logout failure is only logged, so the caller is logged out locally either way.
        logoutClient.logout(userId, accessToken, new AuthLogoutApi.LogoutCallback() {
            @Override
            public void onSuccess() {
                clearSession(activity);
                wrapped.onCallback(null);
            }

            @Override
            public void onFailure(GamebaseException exception) {
                Logger.d("GamebaseAuth", exception.toString());
                clearSession(activity);
                wrapped.onCallback(null);
            }
        });
    }

    /**
     * Signs in again with the provider and access token kept from an earlier session, without an
     * IdP screen. The checks run in order: in progress, no saved provider, the "redbean_cc"
     * provider, no access token. Each check after the first is reported through wrapped.
     */
    public void loginForLastLoggedInProvider(@NonNull final Activity activity,
                                      @Nullable final GamebaseDataCallback<AuthToken> callback) {
        Logger.d("GamebaseAuth", "loginForLastLoggedIn()");
        final GamebaseDataCallback wrapped = wrapDataCallback(callback);
        
        // A refused attempt goes to the raw callback, not wrapped, so the flag that belongs to the
        // request still running is not cleared.
        if (isAuthProcessInProgress()) {
            Logger.e("GamebaseAuth", "Previous authentication process is not finished. Try to login after that previous one is finished.");
            if (callback != null) {
                callback.onCallback(null, GamebaseError.newError("com.pridalio.android.gamebase.GamebaseAuth", GamebaseError.AUTH_ALREADY_IN_PROGRESS_ERROR));
            }
            return;
        }

        beginAuthProcess();

        // The provider comes from the field loaded in initialize, and the token from the gamebase
        // token restored from preferences there.
        final String providerName = getLastLoggedInProvider();
        final String accessToken = getAuthToken().getAccessToken();

        Logger.i("GamebaseAuth", "providerName: " + providerName);
        Logger.i("GamebaseAuth", "accessToken: " + maskSecret(accessToken));

        if (TextUtils.isEmpty(providerName)) {
            GamebaseException exception = GamebaseError.newError("com.pridalio.android.gamebase.GamebaseAuth", GamebaseError.AUTH_TOKEN_LOGIN_INVALID_LAST_LOGGED_IN_IDP);
            wrapped.onCallback(null, exception);
            return;
        }

        // The "redbean_cc" provider, in any letter case, is refused here with a message to log in
        // with it directly.
        if (providerName.equalsIgnoreCase("redbean_cc")) {
            GamebaseException exception = GamebaseError.newErrorWithAppendMessage(
                    "com.pridalio.android.gamebase.GamebaseAuth", GamebaseError.AUTH_NOT_SUPPORTED_PROVIDER,
                    "China market does not support the loginForLastLoggedIn. Please try to login with RedbeanCC.");
            wrapped.onCallback(null, exception);
            return;
        }

        if (TextUtils.isEmpty(accessToken)) {
            GamebaseException exception = GamebaseError.newError("com.pridalio.android.gamebase.GamebaseAuth", GamebaseError.AUTH_TOKEN_LOGIN_INVALID_TOKEN_INFO);
            wrapped.onCallback(null, exception);
            return;
        }

        // Drops ban info from an earlier attempt before the new one starts.
        setBanInfo(null);
        
        // Reads the extra params saved by the credential login. Unreadable JSON is only logged,
        // and the token login proceeds with null params.
        Map<String, Object> extraParams = null;
        try {
            extraParams = PreferencesUtil.getMap("authExtraParams");
        } catch (JSONException e) {
            Logger.d("GamebaseAuth", e.toString());
        }

        loginClient.loginWithToken(providerName, accessToken, extraParams, new AuthLoginApi.TokenLoginCallback() {
            @Override
            public void onSuccess(AuthToken authToken) {
                onLoginSuccess(providerName, authToken);
                wrapped.onCallback(authToken, null);
            }

            // The server result decides, through the two flags, how much local state
            // onLastLoggedInLoginFailed drops.
            @Override
            public void onFailure(AuthToken authToken, GamebaseException exception,
                                  boolean shouldClearAuthToken, boolean shouldResetLastLoggedInProvider) {
                onLastLoggedInLoginFailed(activity, providerName, authToken, exception,
                        shouldClearAuthToken, shouldResetLastLoggedInProvider, wrapped);
            }
        });
    }

    /**
     * Logs in with a credential the caller already holds, so no IdP screen is shown. It refuses
     * when already logged in or when another request runs. It looks up the provider configuration
     * by the credential's provider name and rejects an unknown provider with
     * AUTH_IDP_LOGIN_INVALID_IDP_INFO, with the name appended.
     */
    public void loginWithCredential(@NonNull final Activity activity,
                       @NonNull final AuthCredential idPCredential,
                       @Nullable final GamebaseDataCallback<AuthToken> callback) {
        String providerName = idPCredential.getProviderName();
        Logger.d("GamebaseAuth", "login(" + providerName + ")");

        final GamebaseDataCallback wrapped = wrapDataCallback(callback);

        if (isLoggedIn()) {
            wrapped.onCallback(null,
                    GamebaseError.newErrorWithAppendMessage("com.pridalio.android.gamebase.GamebaseAuth", GamebaseError.AUTH_IDP_LOGIN_FAILED, "You are already logged in."));
            return;
        }

        if (isAuthProcessInProgress()) {
            Logger.e("GamebaseAuth", "Previous login process is not finished. Try to login after that previous one is finished.");
            if (callback != null) {
                callback.onCallback(null, GamebaseError.newError("com.pridalio.android.gamebase.GamebaseAuth", GamebaseError.AUTH_ALREADY_IN_PROGRESS_ERROR));
            }
            return;
        }

        beginAuthProcess();

        // Looked up only after beginAuthProcess, so this rejection is reported through wrapped,
        // which clears the flag again.
        AuthProviderConfiguration providerConfiguration = this.providerManager.getProviderConfiguration(providerName);
        if (providerConfiguration == null) {
            Logger.d("GamebaseAuth", "Invalid provider initSettings");
            wrapped.onCallback(null,
                    GamebaseError.newErrorWithAppendMessage("com.pridalio.android.gamebase.GamebaseAuth", GamebaseError.AUTH_IDP_LOGIN_INVALID_IDP_INFO, providerName));
            return;
        }

        // Hands over to the private overload, which performs the server login and the failure and
        // ban handling.
        loginWithCredential(activity, providerConfiguration, idPCredential, wrapped);
    }

    /**
     * Forced mapping with a credential the caller supplies. isForceMapping is fixed to true, and
     * the forced request is used only when forcingMappingKey is non-empty, as
     * addMappingWithCredential checks.
     */
    public void addMappingForciblyWithCredential(@NonNull Activity activity,
                                   @NonNull AuthCredential idPCredential,
                                   @NonNull String forcingMappingKey,
                                   @Nullable GamebaseDataCallback<AuthToken> callback) {
        GamebaseDataCallback wrapped = wrapDataCallback(callback);

        String providerName = idPCredential.getProviderName();
        Logger.d("GamebaseAuth", "addMappingForcibly with IdP Credential(" + providerName + ")");

        boolean isForceMapping = true;
        Logger.i("GamebaseAuth", "isForceMapping: " + isForceMapping);
        Logger.i("GamebaseAuth", "forcingMappingKey: " + forcingMappingKey);

        // Read before the login check, so these values are logged even when the request is then
        // refused.
        String userId = getAuthToken().getUserId();
        String accessToken = getAccessToken();

        Logger.i("GamebaseAuth", "userId: " + userId);
        Logger.i("GamebaseAuth", "accessToken: " + maskSecret(accessToken));

        if (!isLoggedIn()) {
            GamebaseException exception = GamebaseError.newError("com.pridalio.android.gamebase.GamebaseAuth", GamebaseError.NOT_LOGGED_IN);
            wrapped.onCallback(null, exception);
            return;
        }

        if (isAuthProcessInProgress()) {
            Logger.e("GamebaseAuth", "Previous login process is not finished. Try to login after that previous one is finished.");
            if (callback != null) {
                callback.onCallback(null, GamebaseError.newError("com.pridalio.android.gamebase.GamebaseAuth", GamebaseError.AUTH_ALREADY_IN_PROGRESS_ERROR));
            }
            return;
        }

        beginAuthProcess();
        
        AuthProviderConfiguration authProviderConfiguration = this.providerManager.getProviderConfiguration(providerName);
        Logger.i("GamebaseAuth", "authProviderConfiguration: " + authProviderConfiguration);

        // Drops ban info from an earlier attempt, as the login paths do.
        setBanInfo(null);

        addMappingWithCredential(activity, providerName, userId, accessToken,
                isForceMapping, forcingMappingKey, authProviderConfiguration, idPCredential, wrapped);
    }

    /**
     * Detaches the mapping named by mappingKey from the logged-in user. Success updates the
     * mapping list, logs out of the IdP with that name and reports null. Failure passes the error
     * on and leaves local state as it was.
     */
    public void removeMapping(@NonNull final Activity activity,
                              final String mappingKey,
                              @Nullable final GamebaseCallback gamebaseCallback) {
        Logger.d("GamebaseAuth", "removeMapping(" + mappingKey + ")");
        final GamebaseCallback wrapped = wrapCallback(gamebaseCallback);

        if (!isLoggedIn()) {
            GamebaseException exception = GamebaseError.newError("com.pridalio.android.gamebase.GamebaseAuth", GamebaseError.NOT_LOGGED_IN);
            wrapped.onCallback(exception);
            return;
        }

        String lastLoggedInProvider = getLastLoggedInProvider();
        String userId = getAuthToken().getUserId();
        String accessToken = getAuthToken().getAccessToken();

        Logger.i("GamebaseAuth", "lastLoggedInProvider: " + lastLoggedInProvider);
        Logger.i("GamebaseAuth", "userId: " + userId);
        Logger.i("GamebaseAuth", "accessToken: " + maskSecret(accessToken));

        ParameterValidator.validate(userId, "userId");
        ParameterValidator.validate(accessToken, "accessToken");

        // The in-progress check comes after validation. A refusal goes to the raw callback so the
        // running request keeps its flag.
        if (isAuthProcessInProgress()) {
            Logger.e("GamebaseAuth", "Previous login process is not finished. Try to login after that previous one is finished.");
            if (gamebaseCallback != null) {
                gamebaseCallback.onCallback(GamebaseError.newError("com.pridalio.android.gamebase.GamebaseAuth", GamebaseError.AUTH_ALREADY_IN_PROGRESS_ERROR));
            }
            return;
        }

        beginAuthProcess();

        mappingClient.requestRemoveMapping(accessToken, mappingKey, userId,
                new AuthMappingApi.RemoveMappingListener() {
            @Override
            public void onSuccess(AuthToken authToken) {
                // mappingKey doubles as the provider name that onRemoveMappingSuccess logs out of.
                onRemoveMappingSuccess(activity, mappingKey, authToken);
                wrapped.onCallback(null);
            }

            @Override
            public void onFailure(AuthToken authToken, GamebaseException exception) {
                wrapped.onCallback(exception);
            }
        });
    }

    /**
     * Forced mapping through an IdP login. The provider manager runs the login for providerName
     * with additionalProviderInfo. The credential it returns goes to the forced mapping request
     * together with forcingMappingKey.
     */
    public void addMappingForcibly(@NonNull final Activity activity,
                                               @NonNull final String providerName,
                                               @NonNull final String forcingMappingKey,
                                               @Nullable final Map<String, Object> additionalProviderInfo,
                                               @Nullable final GamebaseDataCallback<AuthToken> callback) {
        final GamebaseDataCallback wrapped = wrapDataCallback(callback);

        Logger.d("GamebaseAuth", "addMappingForcibly with IdP Login(" + providerName + ")");

        boolean isForceMapping = true;
        Logger.i("GamebaseAuth", "isForceMapping: " + isForceMapping);
        Logger.i("GamebaseAuth", "forcingMappingKey: " + forcingMappingKey);
        Logger.i("GamebaseAuth", "additionalProviderInfo: " + additionalProviderInfo);

        // Captured before the IdP login, so the mapping request uses the session that was current
        // when the call started.
        final String userId = getAuthToken().getUserId();
        final String accessToken = getAuthToken().getAccessToken();

        Logger.i("GamebaseAuth", "userId: " + userId);
        Logger.i("GamebaseAuth", "accessToken: " + maskSecret(accessToken));

        if (!isLoggedIn()) {
            GamebaseException exception = GamebaseError.newError("com.pridalio.android.gamebase.GamebaseAuth", GamebaseError.NOT_LOGGED_IN);
            wrapped.onCallback(null, exception);
            return;
        }

        if (isAuthProcessInProgress()) {
            Logger.e("GamebaseAuth", "Previous login process is not finished. Try to login after that previous one is finished.");
            if (callback != null) {
                callback.onCallback(null, GamebaseError.newError("com.pridalio.android.gamebase.GamebaseAuth", GamebaseError.AUTH_ALREADY_IN_PROGRESS_ERROR));
            }
            return;
        }

        beginAuthProcess();

        this.providerManager.login(activity, providerName, additionalProviderInfo,
                new GamebaseDataCallback<AuthCredential>() {
            @Override
            public void onCallback(AuthCredential idPCredential,
                                   GamebaseException exception) {
                // An IdP login failure ends the request here, with no server call and no provider
                // logout.
                if (exception != null) {
                    Logger.d("GamebaseAuth", "Login to provider " + providerName + " failed.");
                    wrapped.onCallback(null, exception);
                    return;
                }

                AuthProviderConfiguration providerConfiguration =
                        providerManager.getProviderConfiguration(providerName);
                Logger.i("GamebaseAuth", "authProviderConfiguration: " + providerConfiguration);

                setBanInfo(null);

                // Passes true directly, so whether the request is forced depends only on
                // forcingMappingKey being non-empty.
                addMappingWithCredential(activity, providerName, userId, accessToken,
                        true, forcingMappingKey, providerConfiguration, idPCredential, wrapped);
            }
        });
    }

    /**
     * Full login: refuse when already logged in or busy, run the IdP login through the provider
     * manager, then the server login with the credential it returns.
     */
    public void login(@NonNull final Activity activity,
                                  final String providerName,
                                  @Nullable final Map<String, Object> additionalProviderInfo,
                                  @Nullable final GamebaseDataCallback<AuthToken> callback) {
        Logger.d("GamebaseAuth", "login(" + providerName + ")");
        final GamebaseDataCallback wrapped = wrapDataCallback(callback);
        
        if (isLoggedIn()) {
            GamebaseException exception = GamebaseError.newErrorWithAppendMessage("com.pridalio.android.gamebase.GamebaseAuth", GamebaseError.AUTH_IDP_LOGIN_FAILED, "You are already logged in.");
            wrapped.onCallback(null, exception);
            return;
        }

        if (isAuthProcessInProgress()) {
            Logger.e("GamebaseAuth", "Previous login process is not finished. Try to login after that previous one is finished.");
            if (callback != null) {
                callback.onCallback(null, GamebaseError.newError("com.pridalio.android.gamebase.GamebaseAuth", GamebaseError.AUTH_ALREADY_IN_PROGRESS_ERROR));
            }
            return;
        }

        beginAuthProcess();

        // The IdP screen runs under the in-progress flag, so a second login started meanwhile is
        // refused.
        this.providerManager.login(activity, providerName, additionalProviderInfo, new GamebaseDataCallback<AuthCredential>() {
            @Override
            public void onCallback(AuthCredential idPCredential, GamebaseException exception) {
                if (exception != null) {
                    Logger.d("GamebaseAuth", "Login to provider " + providerName + " failed.");
                    wrapped.onCallback(null, exception);
                    return;
                }

                // The configuration is fetched after the IdP login succeeds and passed unchanged
                // to the server login.
                AuthProviderConfiguration providerConfiguration =
                        providerManager.getProviderConfiguration(providerName);
                loginWithCredential(activity, providerConfiguration, idPCredential, wrapped);
            }
        });
    }

    /**
     * Maps a new provider through an IdP login. Unlike addMappingForcibly no key is passed, so
     * isForceMapping alone never makes the request forced.
     */
    public void addMapping(@NonNull final Activity activity,
                            @NonNull final String providerName,
                            boolean isForceMapping,
                            @Nullable final Map<String, Object> additionalProviderInfo,
                            @Nullable final GamebaseDataCallback<AuthToken> callback) {
        Logger.d("GamebaseAuth", "addMapping(" + providerName + ")");
        Logger.i("GamebaseAuth", "isForceMapping: " + isForceMapping);

        final GamebaseDataCallback wrapped = wrapDataCallback(callback);

        // Captured before the IdP login so the mapping targets the session current at call time.
        final String userId = getAuthToken().getUserId();
        final String accessToken = getAuthToken().getAccessToken();

        Logger.i("GamebaseAuth", "userId: " + userId);
        Logger.i("GamebaseAuth", "accessToken: " + maskSecret(accessToken));

        ParameterValidator.validate(userId, "userId");
        ParameterValidator.validate(accessToken, "accessToken");

        if (!isLoggedIn()) {
            GamebaseException exception = GamebaseError.newError("com.pridalio.android.gamebase.GamebaseAuth", GamebaseError.NOT_LOGGED_IN);
            wrapped.onCallback(null, exception);
            return;
        }

        if (isAuthProcessInProgress()) {
            Logger.e("GamebaseAuth", "Previous login process is not finished. Try to login after that previous one is finished.");
            if (callback != null) {
                callback.onCallback(null, GamebaseError.newError("com.pridalio.android.gamebase.GamebaseAuth", GamebaseError.AUTH_ALREADY_IN_PROGRESS_ERROR));
            }
            return;
        }

        beginAuthProcess();

        this.providerManager.login(activity, providerName, additionalProviderInfo,
                new GamebaseDataCallback<AuthCredential>() {
            @Override
            public void onCallback(AuthCredential idPCredential,
                                   GamebaseException exception) {

                // IdP failure reports directly without touching the session or the provider.
                if (exception != null) {
                    Logger.d("GamebaseAuth", "Login to provider " + providerName + " failed.");
                    wrapped.onCallback(null, exception);
                    return;
                }

                AuthProviderConfiguration providerConfiguration =
                        providerManager.getProviderConfiguration(providerName);

                setBanInfo(null);

                // Null key: the non-forced requestAddMapping path is taken whatever isForceMapping
                // says.
                addMappingWithCredential(activity, providerName, userId, accessToken,
                        isForceMapping, null, providerConfiguration, idPCredential, wrapped);
            }
        });
    }

    /**
     * Mapping with a caller-supplied credential, so no IdP screen is shown. It is never forced,
     * since it passes a null key.
     */
    public void addMappingWithCredential(@NonNull final Activity activity,
                                            final boolean isForceMapping,
                                            @NonNull AuthCredential idPCredential,
                                            @Nullable final GamebaseDataCallback<AuthToken> callback) {
        String providerName = idPCredential.getProviderName();
        Logger.d("GamebaseAuth", "addMapping with IdP Credential(" + providerName + ")");
        Logger.i("GamebaseAuth", "isForceMapping: " + isForceMapping);

        final GamebaseDataCallback wrapped = wrapDataCallback(callback);

        if (!isLoggedIn()) {
            GamebaseException exception = GamebaseError.newError("com.pridalio.android.gamebase.GamebaseAuth", GamebaseError.NOT_LOGGED_IN);
            wrapped.onCallback(null, exception);
            return;
        }

        // Session values and configuration are read before the in-progress check, for use once it
        // passes.
        String userId = getAuthToken().getUserId();
        String accessToken = getAccessToken();
        AuthProviderConfiguration authProviderConfiguration =
                this.providerManager.getProviderConfiguration(providerName);

        if (isAuthProcessInProgress()) {
            Logger.e("GamebaseAuth", "Previous login process is not finished. Try to login after that previous one is finished.");
            if (callback != null) {
                callback.onCallback(null, GamebaseError.newError("com.pridalio.android.gamebase.GamebaseAuth", GamebaseError.AUTH_ALREADY_IN_PROGRESS_ERROR));
            }
            return;
        }

        beginAuthProcess();

        setBanInfo(null);

        addMappingWithCredential(activity, providerName, userId, accessToken, isForceMapping,
                null, authProviderConfiguration, idPCredential, wrapped);
    }

    /**
     * Builds the session from launching info and preferences. getLaunchingInfo's result is
     * dereferenced without a check, so launching info must already be loaded. Calling it again
     * replaces the provider manager, token, flags and all clients.
     */
    public void initialize(@NonNull Context context, boolean autoStart, boolean useLoginRetryPolicy, boolean isFirstStartLogin) {
        final LaunchingInfo launchingInfo = GamebaseLaunchingManager.getInstance().getLaunchingInfo();

        Map<String, Object> idpInfo = launchingInfo.getIdpInfo();

        // If forceRemoteSettings is absent, toJsonString on null throws and the general Exception
        // clause catches it. A JSON failure is caught the same way, and in both cases the map
        // stays null.
        Map<String, Object> forceRemoteSettingsMap = null;
        final LaunchingForceRemoteSettings forceRemoteSettings = launchingInfo.getTcgbClient().getForceRemoteSettings();
        try {
            forceRemoteSettingsMap = JsonUtil.toMap(forceRemoteSettings.toJsonString());
        } catch (JSONException e) {
            Logger.i("GamebaseAuth", "Launching does not have forceRemoteSettings information.");
            Logger.i("GamebaseAuth", e.toString());
        } catch (Exception e) {
            Logger.i("GamebaseAuth", "Launching does not have forceRemoteSettings information.");
            Logger.i("GamebaseAuth", e.toString());
        }

        // The provider manager is built before the token so that IdP state matches the launching
        // info it receives here.
        this.providerManager = new AuthProviderManager();
        this.providerManager.initialize(context, idpInfo, forceRemoteSettingsMap, autoStart);

        // Only the gamebase token part is restored from preferences. This restored token is what
        // loginForLastLoggedInProvider later reads its access token from.
        this.authToken = new AuthToken();
        this.authToken.setGamebaseToken(loadGamebaseToken());

        this.lastLoggedInProvider = loadLastLoggedInProviderName();
        
        // 로그인 중 밴 에러 수신 시 밴 팝업 표시 여부 결정
        this.loginRetryEnabled = useLoginRetryPolicy && isFirstStartLogin;
        // Resets the flag so that a request left open before re-initialization does not block new
        // ones. Example for the line above: useLoginRetryPolicy true with isFirstStartLogin false
        // gives loginRetryEnabled false, so bans are reported without the popup.
        this.loginInProgress = false;

        GamebaseWebSocketManager webSocketManager = GamebaseWebSocketManager.getInstance();
        String serverApiVersion = GamebaseSystemInfo.getInstance().getServerApiVersion();
        String gameId = GamebaseSystemInfo.getInstance().getAppId();

        // The five clients share the websocket manager, server API version and app id, and each
        // call to initialize builds them afresh.
        this.loginClient = new AuthLogin(webSocketManager, serverApiVersion, gameId);
        this.mappingClient = new AuthMappingImpl(webSocketManager, serverApiVersion, gameId);
        this.logoutClient = new AuthLogout(webSocketManager, serverApiVersion, gameId);
        this.withdrawClient = new AuthWithdrawClient(webSocketManager, serverApiVersion, gameId);
        this.transferClient = new TransferAccountManager(webSocketManager, serverApiVersion, gameId);
    }

    /**
     * Queries the transfer account that already exists. It needs a login, does not set the
     * in-progress flag, and passes the server's response on failure too.
     */
    public void queryTransferAccount(@NonNull final GamebaseDataCallback<TransferAccountInfo> clientCallback) {
        final GamebaseDataCallback wrapped = wrapDataCallback(clientCallback);

        Logger.d("GamebaseAuth", "askTransferAccount()");

        if (!isLoggedIn()) {
            GamebaseException exception = GamebaseError.newError("com.pridalio.android.gamebase.GamebaseAuth", GamebaseError.NOT_LOGGED_IN);
            wrapped.onCallback(null, exception);
        } else {
            String userId = getAuthToken().getUserId();
            String accessToken = getAccessToken();

            // The response is forwarded in both branches, so a caller may get data along with an
            // error.
            transferClient.askTransferAccount(userId, accessToken, new TransferAccountApi.AskTransferAccountCallback() {
                @Override
                public void onSuccess(TransferAccountInfo response) {
                    wrapped.onCallback(response, null);
                }

                @Override
                public void onFailure(TransferAccountInfo response, GamebaseException exception) {
                    Logger.d("GamebaseAuth", exception.toString());
                    wrapped.onCallback(response, exception);
                }
            });
        }
    }

    /**
     * Adding a listener that is already present has no effect, since the set ignores duplicates.
     */
    public void addAuthListener(AuthListener listener) {
        authListeners.add(listener);
    }

    /**
     * User id and token are read before the check. Not logged in gives NOT_LOGGED_IN with no
     * server call.
     */
    public void renewTransferAccount(@NonNull TransferAccountRenewConfiguration renewConfiguration,
                                     @NonNull GamebaseDataCallback<TransferAccountInfo> callback) {
        String userId = getAuthToken().getUserId();
        String accessToken = getAccessToken();

        Logger.d("GamebaseAuth", "renewTransferAccount()");
        final GamebaseDataCallback wrapped = wrapDataCallback(callback);

        if (!isLoggedIn()) {
            GamebaseException exception = GamebaseError.newError("com.pridalio.android.gamebase.GamebaseAuth", GamebaseError.NOT_LOGGED_IN);
            wrapped.onCallback(null, exception);
            return;
        }

        transferClient.renewTransferAccount(userId, accessToken, renewConfiguration,
                new TransferAccountApi.RenewTransferAccountCallback() {
            @Override
            public void onSuccess(TransferAccountInfo response) {
                wrapped.onCallback(response, null);
            }

            @Override
            public void onFailure(TransferAccountInfo response, GamebaseException exception) {
                Logger.d("GamebaseAuth", exception.toString());
                wrapped.onCallback(response, exception);
            }
        });
    }

    /**
     * Logs in as guest by redeeming a transfer account with code and transferAccountId. It is
     * allowed when logged out or when the current session is guest. Any other provider gives
     * NOT_GUEST_OR_HAS_OTHERS with that provider appended.
     */
    public void transferAccountWithIdPLogin(@NonNull String code,
                                            @NonNull String transferAccountId,
                                            @NonNull final GamebaseDataCallback<AuthToken> callback) {
        Logger.d("GamebaseAuth", "transferAccountWithIdPLogin()");

        final GamebaseDataCallback wrapped = wrapDataCallback(callback);

        // Example: logged in with "Guest" passes the check, logged in with "p" is refused, and
        // logged out skips the check.
        if (isLoggedIn()) {
            if (!getLastLoggedInProvider().equalsIgnoreCase("guest")) {
                GamebaseException exception = GamebaseError.newErrorWithAppendMessage(
                        "com.pridalio.android.gamebase.GamebaseAuth", GamebaseError.NOT_GUEST_OR_HAS_OTHERS, getLastLoggedInProvider());

                Logger.w("GamebaseAuth", exception.getMessage());

                wrapped.onCallback(null, exception);
                return;
            }
        }

        AuthProviderConfiguration authProviderConfiguration =
                this.providerManager.getProviderConfiguration("guest");

        Logger.i("GamebaseAuth", "access token: " + maskSecret(isLoggedIn() ? this.getAuthToken().getAccessToken() : null));
        // The guest credential is built from the guest access token held by AuthProviderManager,
        // whatever session is current.
        String adpiAT = AuthProviderManager.getGuestAccessToken();

        Logger.i("GamebaseAuth", "Guest IdP access token: " + maskSecret(adpiAT));

        AuthCredential idcBaseCredential =
                new AuthCredential("guest", adpiAT, null);

        // Checked only after the credential is built. A missing guest configuration is reported
        // with "guest" appended.
        if (authProviderConfiguration == null) {
            Logger.d("GamebaseAuth", "Invalid provider initSettings");
            wrapped.onCallback(null,
                    GamebaseError.newErrorWithAppendMessage("com.pridalio.android.gamebase.GamebaseAuth", GamebaseError.AUTH_IDP_LOGIN_INVALID_IDP_INFO, "guest"));
            return;
        }

        transferClient.requestTransferAccountWithIdpLogin(code, transferAccountId,
                authProviderConfiguration, idcBaseCredential, new TransferAccountApi.IdpLoginTransferCallback() {
            @Override
            public void onSuccess(AuthToken authToken) {
                // Success replaces the session with a guest one and notifies listeners.
                onProviderLoginSuccess("guest", authToken);
                wrapped.onCallback(authToken, null);
            }

            @Override
            public void onFailure(AuthToken authToken, GamebaseException exception) {
                // On code 101 the shared websocket manager is reset before the error is reported.
                if (exception.getCode() == 101) {
                    GamebaseWebSocketManager.getInstance().reset();
                }

                Logger.d("GamebaseAuth", exception.toString());
                wrapped.onCallback(authToken, exception);
            }
        });
    }

    /**
     * Login state comes only from a non-empty user id on the held token. A token without one, such
     * as a new empty token, counts as logged out.
     */
    public boolean isLoggedIn() {
        return !TextUtils.isEmpty(getAuthToken().getUserId());
    }

    /**
     * Returns what setBanInfo last stored. It is null once a login attempt has started and no ban
     * has been set; otherwise it carries the customer-service fields. Every call is logged.
     */
    public BanInfo getBanInfo() {
        Logger.d("GamebaseAuth", "getBanInfo()");

        if (this.banInfo == null) {
            Logger.w("GamebaseAuth", "mBanInfo == null");
        } else {
            Logger.v("GamebaseAuth", "BanInfo : " + this.banInfo.toString());
        }

        return this.banInfo;
    }

    /**
     * Null before initialize, because the provider manager does not exist yet.
     */
    public String getAuthProviderUserId(@NonNull String providerName) {
        return (null == this.providerManager) ? null : this.providerManager.getProviderUserId(providerName);
    }

    /**
     * Deletes the account on the server. Unlike logout, a server failure leaves the local session
     * and IdP state untouched and passes the error to the caller.
     */
    public void withdraw(@NonNull final Activity activity, @Nullable final GamebaseCallback callback) {
        Logger.d("GamebaseAuth", "withdraw()");
        final GamebaseCallback wrapped = wrapCallback(callback);

        if (!isLoggedIn()) {
            GamebaseException exception = GamebaseError.newError("com.pridalio.android.gamebase.GamebaseAuth", GamebaseError.NOT_LOGGED_IN);
            wrapped.onCallback(exception);
            return;
        }

        String userId = getAuthToken().getUserId();
        String accessToken = getAuthToken().getAccessToken();

        Logger.i("GamebaseAuth", "userId: " + userId);
        Logger.i("GamebaseAuth", "accessToken: " + maskSecret(accessToken));

        ParameterValidator.validate(userId, "userId");
        ParameterValidator.validate(accessToken, "accessToken");

        // Only a success clears the session, and it asks the provider manager to withdraw rather
        // than log out.
        withdrawClient.withdraw(userId, accessToken, new AuthWithdrawApi.WithdrawCallback() {
            @Override
            public void onSuccess() {
                clearSessionAndWithdraw(activity);
                wrapped.onCallback(null);
            }

            @Override
            public void onFailure(GamebaseException exception) {
                wrapped.onCallback(exception);
            }
        });
    }

    /**
     * Same steps as clearSession, except that the provider manager is told to withdraw from the
     * IdPs instead of logging out.
     */
    private void clearSessionAndWithdraw(@NonNull Activity activity) {
        clearAuthToken();
        providerManager.withdraw(activity);
        notifyTokenListeners(authToken, null);
    }

    /**
     * Requests a newly issued transfer account, while queryTransferAccount queries the existing one.
     * Not logged in gives error 2.
     */
    public void issueTransferAccount(final GamebaseDataCallback<TransferAccountInfo> clientCallback) {
        final GamebaseDataCallback wrapped = wrapDataCallback(clientCallback);

        Logger.d("GamebaseAuth", "askTransferAccount()");

        if (!isLoggedIn()) {
            GamebaseException exception = GamebaseError.newError("com.pridalio.android.gamebase.GamebaseAuth", GamebaseError.NOT_LOGGED_IN);
            wrapped.onCallback(null, exception);
        } else {
            String userId = getAuthToken().getUserId();
            String accessToken = getAccessToken();

            // Response and error are forwarded as the server returned them; failures are logged
            // before that.
            transferClient.issueTransferAccount(userId, accessToken, new TransferAccountApi.IssueTransferAccountCallback() {
                @Override
                public void onSuccess(TransferAccountInfo response) {
                    wrapped.onCallback(response, null);
                }

                @Override
                public void onFailure(TransferAccountInfo response, GamebaseException exception) {
                    Logger.d("GamebaseAuth", exception.toString());
                    wrapped.onCallback(response, exception);
                }
            });
        }
    }

    /**
     * Removing a listener that is not present has no effect.
     */
    public void removeAuthListener(AuthListener listener) {
        authListeners.remove(listener);
    }

    /**
     * Null before initialize, like the other provider accessors.
     */
    public AuthProviderProfile getAuthProviderProfile(@NonNull String providerName) {
        return (null == this.providerManager) ? null : this.providerManager.getProviderProfile(providerName);
    }

    /**
     * Returns the cached field loaded in initialize and updated by setLastLoggedInProvider. It is
     * null when nothing was saved or after a reset.
     */
    public String getLastLoggedInProvider() {
        return this.lastLoggedInProvider;
    }

    /**
     * Reads from the lazily created token, so it can be called before any login.
     */
    public String getUserId() {
        return getAuthToken().getUserId();
    }

    /**
     * 로그인이 된 상태면 Gamebase Access Token 을 리턴하고, 로그인 되지 않은 상태면 null 을 리턴.
     *
     */
    @Nullable
    public String getAccessToken() {
        // The token is created on demand, so this does not throw before a login.
        return getAuthToken().getAccessToken();
    }

    /**
     * Mapping keys of the held token, which add and remove mapping keep up to date.
     */
    public List<String> getAuthMappingList() {
        return getAuthToken().getAuthMappingInfoKeyList();
    }

    /**
     * Clears every listener, token listeners included, so no further token updates are delivered.
     */
    public void removeAllAuthListeners() {
        authListeners.clear();
    }

    /**
     * Ignored before initialize, because the provider manager is only created there.
     */
    @Override
    public void onLaunchingInfoUpdate(@NonNull LaunchingInfo launchingInfo) {
        if (this.providerManager != null) {
            this.providerManager.onLaunchingInfoUpdate(launchingInfo);
        }
    }
}
