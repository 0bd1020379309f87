package com.pridalio.android.gamebase.auth.line;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.linecorp.linesdk.LineAccessToken;
import com.linecorp.linesdk.LineApiError;
import com.linecorp.linesdk.LineApiResponse;
import com.linecorp.linesdk.LineApiResponseCode;
import com.linecorp.linesdk.LineCredential;
import com.linecorp.linesdk.LineProfile;
import com.linecorp.linesdk.api.LineApiClient;
import com.linecorp.linesdk.api.LineApiClientBuilder;
import com.linecorp.linesdk.auth.LineLoginApi;
import com.linecorp.linesdk.auth.LineLoginResult;
import com.pridalio.android.gamebase.base.GamebaseError;
import com.pridalio.android.gamebase.base.Preconditions;
import com.pridalio.android.gamebase.base.auth.AuthCredential;
import com.pridalio.android.gamebase.base.auth.AuthProvider;
import com.pridalio.android.gamebase.base.auth.AuthProviderConfiguration;
import com.pridalio.android.gamebase.base.auth.AuthProviderProfile;
import com.pridalio.android.gamebase.base.log.Logger;

/**
 * Line authenticator that performs authentication using Line.
 */
public class LineAuthProvider implements AuthProvider {

    private static final String TAG = "AuthLine";

    /**
     * Null until initialize builds it. It stays null if the builder throws, and clearSession
     * checks for that case.
     */
    private LineApiClient lineApiClient;

    /**
     * Holds the result of the last successful login. It is cleared by clearSession and read by
     * getAccessToken.
     */
    private AuthCredential credential;

    /**
     * Stays null when a login succeeded but no profile came back.
     */
    private LineAuthProfile profile;

    /**
     * Advanced by clearSession, so a token refresh that started before it can tell that the
     * session it was refreshing has ended.
     */
    private int sessionGeneration;

    /**
     * The last SDK logout started by clearSession. A later token refresh waits for it first.
     */
    private Thread logoutThread;

    /**
     * Set by authorize and cleared once a result for request code 38502 is handled. A later
     * activity result is then ignored.
     */
    @com.pridalio.android.gamebase.base.annotation.Callback
    private AuthCallback loginCallback;

    /**
     * Client ID from the configuration. It is used both to build the API client and to build the
     * login intent.
     */
    private String channelId;
    /**
     * Returned as the provider name and stamped on every credential this adapter creates.
     */
    private String providerId;
    /**
     * Application context kept from initialize. The client and the login intent are built from it
     * rather than from an activity.
     */
    private Context context;

    /**
     * ProfileRunnable passes null here when the profile request fails.
     */
    interface ProfileCallback {
        void onProfile(LineProfile profile);
    }

    /**
     * Synchronous call into the Line API, invoked from a worker thread in lineLogin. It returns
     * null on any failure, including a successful response that carries no data.
     */
    final LineProfile requestProfileSync() {
        Logger.d(TAG, "requestProfileSync()");

        LineProfile profile = null;
        LineApiResponse<LineProfile> response = lineApiClient.getProfile();

        if (response.isSuccess()) {
            if (response.getResponseData() != null) {
                profile = response.getResponseData();
            } else {
                Logger.w(TAG, "LineSDK.getProfile() failed.");
                Logger.w(TAG, "getResponseCode: " + (response.getResponseCode() != null ? response.getResponseCode() : "null"));
                Logger.w(TAG, "getErrorData: " + (response.getErrorData() != null ? response.getErrorData() : "null"));
            }
        } else {
            Logger.w(TAG, "LineSDK.getProfile() failed.");
            Logger.w(TAG, "getResponseCode: " + (response.getResponseCode() != null ? response.getResponseCode() : "null"));
            Logger.w(TAG, "getErrorData: " + (response.getErrorData() != null ? response.getErrorData() : "null"));
        }

        return profile;
    }

    /**
     * Only the picture URL is null-checked before logging, because it is the only field
     * dereferenced there.
     */
    private LineAuthProfile createProfile(@NonNull LineProfile profile) {
        Logger.d(TAG, "newProfile()");

        String userId = profile.getUserId();
        String displayName = profile.getDisplayName();
        Uri pictureUrl = profile.getPictureUrl();
        String statusMessage = profile.getStatusMessage();

        Logger.v(TAG, "User ID : " + userId);
        Logger.v(TAG, "Display Name : " + displayName);
        if (pictureUrl != null) {
            Logger.v(TAG, "Picture URL : " + pictureUrl.toString());
        }
        Logger.v(TAG, "Status Message : " + statusMessage);

        return new LineAuthProfile(userId, displayName, pictureUrl, statusMessage);
    }

    /**
     * Only the token string is kept in the credential. The expiry values are logged but not
     * carried over.
     */
    private AuthCredential createCredential(@NonNull LineAccessToken token) {
        Logger.d(TAG, "newCredential()");

        final String accessToken = token.getAccessToken();

        // The token itself is a secret and is not written to the log.
        Logger.v(TAG, "AccessToken : " + (accessToken == null ? "null" : "(hidden)"));
        Logger.v(TAG, "EstimatedExpirationTimeMillis : " + token.getEstimatedExpirationTimeMillis());
        Logger.v(TAG, "ExpiresInMillis : " + token.getExpiresInMillis());

        return new AuthCredential(providerId, accessToken, null);
    }

    /**
     * The cached state is dropped at once. The SDK logout is a blocking call, so it runs on a new
     * thread: callers see success before it finishes, and a logout failure is only logged.
     */
    private void clearSession() {
        synchronized (this) {
            sessionGeneration++;
            credential = null;
            profile = null;
        }

        if (lineApiClient != null) {
            logoutThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    Logger.v(TAG, "LineSDK.logout()");

                    LineApiResponse response = lineApiClient.logout();
                    if (response.isSuccess()) {
                        Logger.d(TAG, "LineSDK.logout() succeeded.");
                    } else {
                        Logger.w(TAG, "LineSDK.logout() failed.");
                        Logger.w(TAG, "getResponseCode: " + response.getResponseCode());
                        Logger.w(TAG, "getErrorData: " + response.getErrorData());
                    }
                }
            });
            logoutThread.start();

        } else {
            Logger.w(TAG, "mLineApiClient == null. LineSDK is not initialized.");
        }
    }

    @Override
    public String getProviderName() {
        return providerId;
    }

    /**
     * Handles the result of the Line login activity.
     *
     * @param requestCode The request code.
     * @param resultCode  The result code.
     * @param data        The data.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.d(TAG, "onActivityResult(" + requestCode + ", " + resultCode + ", " + (data == null ? "null" : data.toString()) + ")");

        // Without a pending callback the result is dropped. A result that arrives after the flow
        // has already been answered therefore does nothing.
        if (loginCallback == null) {
            Logger.d(TAG, "login callback is null. do not proceed further sign-in process.");
            return;
        }

        switch (requestCode) {
            // Must match the request code passed to startActivityForResult in openLoginView.
            case 38502:
                LineLoginResult result = LineLoginApi.getLoginResultFromIntent(data);
                LineApiResponseCode errorCode = result.getResponseCode();

                switch (errorCode) {
                    case SUCCESS: {
                        LineCredential lineCredential = result.getLineCredential();
                        if (lineCredential != null) {
                            LineAccessToken lineAccessToken = lineCredential.getAccessToken();
                            if (lineAccessToken != null) {
                                // A missing profile still counts as success, and the callback then
                                // receives a null profile.
                                credential = createCredential(lineAccessToken);

                                // try to retrieve profile.
                                profile = null;
                                // The profile is taken from the login result itself, so no extra
                                // getProfile call is made, unlike on the token refresh path.
                                LineProfile lineProfile = result.getLineProfile();
                                if (lineProfile != null) {
                                    profile = createProfile(lineProfile);
                                }
                                if (null != loginCallback) {
                                    loginCallback.onSuccess(credential, profile);
                                }
                            } else {
                                Logger.w(TAG, "Line logging in succeeded but the LineAccessToken is empty.");
                                if (null != loginCallback) {
                                    // The empty-token and empty-credential cases report the same
                                    // code, 3009, as other login errors; only the message differs.
                                    loginCallback.onFail(GamebaseError.newErrorWithAppendMessage("com.pridalio.android.gamebase.auth.line.AuthLine", GamebaseError.AUTH_EXTERNAL_LIBRARY_ERROR, "Line logging in succeeded but the LineAccessToken is empty."));
                                }
                            }
                        } else {
                            Logger.w(TAG, "Line logging in succeeded but the credential is empty.");
                            if (null != loginCallback) {
                                loginCallback.onFail(GamebaseError.newErrorWithAppendMessage("com.pridalio.android.gamebase.auth.line.AuthLine", GamebaseError.AUTH_EXTERNAL_LIBRARY_ERROR, "Line logging in succeeded but the credential is empty."));
                            }
                        }
                        break;
                    }
                    case CANCEL:
                        Logger.d(TAG, "LineApiResponseCode == CANCEL");
                        if (loginCallback != null) {
                            loginCallback.onCancel();
                        }
                        break;
                    // Any code other than SUCCESS and CANCEL becomes a failure. Its message
                    // carries the enum name and, when present, the SDK error message.
                    default:
                        LineApiError errorData = result.getErrorData();
                        final String message;
                        if (errorCode.name() != null) {
                            if (errorData != null) {
                                message = "Login error [" + errorCode.name() + "]" + (errorData.getMessage() != null ? " : " + errorData.getMessage() : "");
                            } else {
                                message = "Login error [" + errorCode.name() + "] : result.getErrorData() == null";
                            }
                        } else {
                            message = "errorCode.name() == null";
                        }
                        Throwable e = new Throwable(message);
                        Logger.w(TAG, message);
                        if (null != loginCallback) {
                            loginCallback.onFail(GamebaseError.newError("com.pridalio.android.gamebase.auth.line.AuthLine", GamebaseError.AUTH_EXTERNAL_LIBRARY_ERROR, e));
                        }
                        break;
                }
                // Cleared after every outcome for this request code, so each authorize call is
                // answered once.
                loginCallback = null;
                break;
            default:
                break;
        }
    }

    /**
     * Performs logout.
     *
     * @param activity The current activity.
     * @param callback Logout result callback.
     */
    @Override
    public void logout(@NonNull Activity activity, @Nullable LogoutCallback callback) {
        // Clears the cached session and reports success immediately. The Line logout runs
        // afterwards on its own thread, so its outcome never reaches the callback.
        Logger.d(TAG, "logout()");
        clearSession();
        if (null != callback) {
            callback.onSuccess();
        }
    }

    /**
     * Performs withdrawal.
     *
     * @param activity The current activity.
     * @param callback Withdrawal result callback.
     */
    @Override
    public void withdraw(@NonNull Activity activity, @Nullable WithdrawCallback callback) {
        // Same behaviour as logout. It clears the session and succeeds immediately, without making
        // a separate request to Line.
        Logger.d(TAG, "withdraw()");
        clearSession();
        if (null != callback) {
            callback.onSuccess();
        }
    }

    /**
     * Logs in with Line.
     *
     * @param activity The current activity.
     * @param config   The authentication settings.
     * @param callback The callback of notify login results.
     */
    @Override
    public void authorize(Activity activity, @NonNull AuthProviderConfiguration config, @Nullable AuthCallback callback) {
        Logger.d(TAG, "login()");

        // Only the activity is checked here. The channel and the API client both come from
        // initialize.
        Preconditions.checkNotNull(activity, "activity");

        // Replaces any pending callback, so an earlier caller still waiting gets no answer.
        loginCallback = callback;

        // Requires initialize to have built lineApiClient first, since lineLogin uses it without
        // a null check.
        lineLogin(activity);
    }

    /**
     * Initializes the Line adapter with the given configuration.
     *
     * @param applicationContext The application context.
     * @param config             The Line authentication related setting values.
     */
    @Override
    public void initialize(Context applicationContext, AuthProviderConfiguration config) {
        Logger.d(TAG, "initialize()");

        Preconditions.checkNotNull(applicationContext, "applicationContext");
        Preconditions.checkNotNull(config, "configuration");

        Logger.d(TAG, "Auth Line Adapter Version: " + AuthLineVersion.VERSION);
        Logger.d(TAG, "Line SDK Version: 4.0.8");

        // Must be set before initializeLine, which passes it to the client builder.
        context = applicationContext;

        providerId = config.getProviderName();

        initializeLine(config);
    }

    /**
     * Gets the user ID of the cached profile.
     *
     * @return The user ID, or null if no profile is cached.
     */
    @Override
    public String getUserId() {
        // Null until a login has produced a profile, and null again after clearSession.
        return null == profile ? null : profile.getUserId();
    }

    /**
     * Gets the access token of the cached credential.
     *
     * @return The access token, or null if no credential is cached.
     */
    @Override
    public String getAccessToken() {
        // Null until a login has produced a credential, and null again after clearSession.
        return null == credential ? null : credential.getAccessToken();
    }

    /**
     * Gets the profile.
     *
     * @return Returns the profile if it has been cached. Returns null if no profile is found.
     */
    @Override
    public AuthProviderProfile getProfile() {
        return profile;
    }

    /* Private Functions */

    /**
     * Creates the Line API client from the configured channel ID.
     *
     * @param config configuration for authorized purpose.
     */
    private void initializeLine(AuthProviderConfiguration config) {
        Logger.d(TAG, "initializeLine()");
        // Stored even if the builder fails, because openLoginView builds the login intent from the
        // channel ID without using the client.
        channelId = config.getClientId();

        // Any builder exception is logged and swallowed, which leaves lineApiClient null.
        try {
            lineApiClient = new LineApiClientBuilder(context, channelId).build();
        } catch (Exception e) {
            e.printStackTrace();
            Logger.w(TAG, "Unknown error : " + e.getMessage());
        }
    }

    /* Private Authorize Functions */

    /**
     * Open the Line SDK authentication view.
     *
     * @param activity The current activity.
     */
    private void openLoginView(Activity activity) {
        Logger.d(TAG, "openLineLoginView()");

        Logger.v(TAG, "Open LineAuthenticationActivity.");
        Intent intent = LineLoginApi.getLoginIntent(context, channelId);
        // onActivityResult handles only this request code and ignores every other one.
        activity.startActivityForResult(intent, 38502);
    }

    /**
     * With a stored token, this refreshes and verifies the token on a worker thread and reports
     * success without showing any UI. Any failure or exception along that path falls back to the
     * login view.
     */
    private void lineLogin(final Activity activity) {
        Logger.d(TAG, "lineLogin()");

        if (lineApiClient.getCurrentAccessToken() != null) {
            final int generation = sessionGeneration;
            final Thread pendingLogout = logoutThread;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // A logout still in progress would revoke the token refreshed below.
                        if (pendingLogout != null) {
                            pendingLogout.join();
                        }
                        Logger.v(TAG, "LineSDK.refreshAccessToken()");
                        // The refresh comes before verification, so verification applies to the
                        // newly issued token.
                        LineApiResponse<LineAccessToken> responseRefreshToken = lineApiClient.refreshAccessToken();

                        if (responseRefreshToken.isSuccess()) {
                            Logger.v(TAG, "LineSDK.verifyToken()");
                            LineApiResponse<LineCredential> responseVerifyToken = lineApiClient.verifyToken();

                            if (responseVerifyToken.isSuccess()) {
                                // Re-read after verification, because the refresh replaced the
                                // stored token.
                                if (lineApiClient.getCurrentAccessToken() != null && lineApiClient.getCurrentAccessToken().getResponseData() != null) {
                                    Logger.v(TAG, "Line SDK already has valid token.");

                                    LineAccessToken responseData = lineApiClient.getCurrentAccessToken().getResponseData();
                                    AuthCredential newCredential = createCredential(responseData);

                                    LineAuthProfile newProfile = null;
                                    Logger.v(TAG, "LineSDK.getProfile()");
                                    // The blocking profile fetch is acceptable because this runs
                                    // on the worker thread. A failed fetch still yields success,
                                    // with a null profile.
                                    LineProfile lineProfile = requestProfileSync();
                                    if (lineProfile != null) {
                                        newProfile = createProfile(lineProfile);
                                    }
                                    // A logout during the refresh ends this session, so nothing
                                    // is stored and the request is reported as cancelled.
                                    final boolean sessionKept;
                                    synchronized (LineAuthProvider.this) {
                                        sessionKept = generation == sessionGeneration;
                                        if (sessionKept) {
                                            credential = newCredential;
                                            profile = newProfile;
                                        }
                                    }
                                    if (!sessionKept) {
                                        if (null != loginCallback) {
                                            loginCallback.onCancel();
                                        }
                                        return;
                                    }
                                    // This callback runs on the worker thread, and loginCallback
                                    // is not cleared on this path.
                                    if (null != loginCallback) {
                                        loginCallback.onSuccess(newCredential, newProfile);
                                    }

                                    // Returning skips the fallback below. Every other path through
                                    // the try block reaches openLoginView.
                                    return;
                                } else {
                                    Logger.w(TAG, "LineApiResponse<LineCredential> is succeeded. But there is not LineAccessToken!");
                                }
                            } else {
                                Logger.w(TAG, "LineSDK.verifyToken() failed.");
                                Logger.w(TAG, "getResponseCode: " + (responseVerifyToken.getResponseCode() != null ? responseVerifyToken.getResponseCode() : "null"));
                                Logger.w(TAG, "getErrorData: " + (responseVerifyToken.getErrorData() != null ? responseVerifyToken.getErrorData() : "null"));
                            }
                        } else {
                            Logger.w(TAG, "LineSDK.refreshAccessToken() failed.");
                            Logger.w(TAG, "getResponseCode: " + (responseRefreshToken.getResponseCode() != null ? responseRefreshToken.getResponseCode() : "null"));
                            Logger.w(TAG, "getErrorData: " + (responseRefreshToken.getErrorData() != null ? responseRefreshToken.getErrorData() : "null"));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Logger.w(TAG, "Exception : " + e.getMessage());
                    }

                    // 이전 토큰을 사용할 수 없는 경우, 로그인 절차 재시작
                    openLoginView(activity);
                }
            }).start();
        } else {
            Logger.v(TAG, "Line SDK AccessToken is not exist.");
            // No stored token exists, so the login view opens directly on the caller's thread.
            openLoginView(activity);
        }
    }
}
