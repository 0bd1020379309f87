/*
 * Signs a user in to Twitter through OAuth 1.0a using the Signpost library, and hands the
 * resulting credential and profile to a Gamebase AuthCallback. authorize first runs the Play
 * services security provider installer. It then re-verifies a token pair loaded from encrypted
 * preferences at initialize, or fetches a request token on a worker thread and starts
 * TwitterActivity for a result. onActivityResult turns the returned verifier or PIN into an access
 * token, which TokenVerifier checks against verify_credentials before storing it and building the
 * profile. The shared consumer, token fields, credential, profile and callback are changed from
 * worker threads, and notifyLoginResult reports the outcome on the main looper and nulls the
 * callback so each login reports once.
 */
package com.pridalio.android.gamebase.auth.twitter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.android.gms.security.ProviderInstaller;
import com.pridalio.android.gamebase.base.GamebaseError;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.JsonUtil;
import com.pridalio.android.gamebase.base.Preconditions;
import com.pridalio.android.gamebase.base.PreferencesUtil;
import com.pridalio.android.gamebase.base.auth.AuthCredential;
import com.pridalio.android.gamebase.base.auth.AuthProvider;
import com.pridalio.android.gamebase.base.auth.AuthProviderConfiguration;
import com.pridalio.android.gamebase.base.auth.AuthProviderProfile;
import com.pridalio.android.gamebase.base.log.Logger;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import oauth.signpost.OAuthConsumer;
import oauth.signpost.OAuthProvider;
import oauth.signpost.basic.DefaultOAuthConsumer;
import oauth.signpost.basic.DefaultOAuthProvider;

public class TwitterAuthProvider implements AuthProvider {

    /**
     * Provider name taken from the configuration; it is returned by getProviderName and is the
     * first argument of every AuthCredential built here.
     */
    private String appId;

    public Context context;

    /**
     * Set by each authorize call and nulled after onSuccess, onFail or onCancel is delivered, so
     * any later result for the same login is ignored.
     */
    @com.pridalio.android.gamebase.base.annotation.Nullable
    public AuthCallback callback;

    private AuthCredential credential;
    private AuthProviderProfile profile;

    public String consumerKey;
    public String consumerSecret;

    /**
     * Single Signpost consumer shared by every step: it holds the request token after
     * retrieveRequestToken and the access token after retrieveAccessToken, and TokenVerifier
     * overwrites its token pair before signing, so these steps rely on running one after another.
     */
    public OAuthConsumer consumer;
    public OAuthProvider provider;

    /**
     * Loaded from encrypted preferences in initialize; a non-null accessToken makes authorize try
     * to verify it before starting a new OAuth round.
     */
    private String accessToken;
    private String accessTokenSecret;

    /**
     * Computed in authorize and read again in onActivityResult to choose which extra holds the
     * verifier.
     */
    public boolean isUsingPinCode;
    public boolean isDebugMode;

    /**
     * Static, so the value is shared by all instances and is passed to TwitterActivity on every
     * launch.
     */
    public static boolean shouldClearSession = false;

    @Override
    public void initialize(Context applicationContext, AuthProviderConfiguration configuration) {
        Logger.d("AuthTwitter", "initialize()");

        Preconditions.checkNotNull(applicationContext, "applicationContext");
        Preconditions.checkNotNull(configuration, "configuration");

        context = applicationContext;

        appId = configuration.getProviderName();

        Logger.d("AuthTwitter", "Auth Twitter Adapter Version: 2.6.2");

        isDebugMode = configuration.isDebugMode();

        consumerKey = configuration.getClientId();
        consumerSecret = configuration.getClientSecret();

        // Consumer key and secret come from the configuration's client id and secret; the provider
        // is given the request-token, access-token and authorize endpoints in that order.
        consumer = new DefaultOAuthConsumer(consumerKey, consumerSecret);

        provider = new DefaultOAuthProvider(
                "https://api.twitter.com/oauth/request_token",
                "https://api.twitter.com/oauth/access_token",
                "https://api.twitter.com/oauth/authenticate");

        // Both values are null when nothing was stored or after clearStoredTokens ran.
        accessToken = PreferencesUtil.getEncryptedString("twitterAccessToken", null);
        accessTokenSecret = PreferencesUtil.getEncryptedString("twitterAccessTokenSecret", null);
    }

    @Override
    public String getProviderName() {
        return appId;
    }

    @Override
    public void authorize(final Activity activity, @NonNull AuthProviderConfiguration configuration, @Nullable AuthCallback callback) {
        // Replaces any earlier callback, so a login still pending from an earlier authorize call
        // is never notified.
        this.callback = callback;
        this.isUsingPinCode = isUsingPinCode(configuration);
        this.isDebugMode = configuration.isDebugMode();

        // The installer's success flag is not checked: both outcomes continue to the token step.
        installLatestProvider(activity.getApplicationContext(), new InstallCallback() {
            @Override
            public void onResult(boolean success) {
                // A stored token is verified first; if verification fails, the code falls back to
                // a fresh request-token flow instead of reporting the failure.
                if (accessToken != null) {
                    TokenVerifier tokenVerifier = new TokenVerifier(accessToken, accessTokenSecret);
                    tokenVerifier.verifyCredentials(new LoginCallback() {
                        @Override
                        public void onSuccess(String accessToken) {
                            // verifyCredentials has already set the profile and credential, so
                            // this success reports them as they are.
                            notifyLoginResult(null);
                        }

                        @Override
                        public void onFailure(@NonNull GamebaseException exception) {
                            requestRequestToken(activity, isUsingPinCode);
                        }
                    });
                } else {
                    requestRequestToken(activity, isUsingPinCode);
                }
            }
        });
    }

    @Override
    public void logout(@NonNull Activity activity, @Nullable LogoutCallback callback) {
        Logger.d("AuthTwitter", "logout()");

        clearCredential();
        clearProfile();
        clearStoredTokens();

        if (callback != null) {
            callback.onSuccess();
        }
    }

    @Override
    public void withdraw(@NonNull Activity activity, @Nullable WithdrawCallback callback) {
        Logger.d("AuthTwitter", "withdraw()");

        clearCredential();
        clearProfile();
        clearStoredTokens();

        if (callback != null) {
            callback.onSuccess();
        }
    }

    public void openTwitterActivity(final Activity activity, final String oAuthToken, final boolean isUsingPinCode) {
        // Posted to the UI thread because requestRequestToken calls this from its worker thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(activity, TwitterActivity.class);

                intent.putExtra("oAuthToken", oAuthToken);
                intent.putExtra("isDebugMode", isDebugMode);
                intent.putExtra("shouldClearSession", shouldClearSession);
                intent.putExtra("twitterLoginUrl", "https://api.twitter.com/oauth/authenticate");
                intent.putExtra("isUsingPinCode", isUsingPinCode);

                // onActivityResult ignores any other request code, so this value must match the
                // check there.
                activity.startActivityForResult(intent, 38501);
            }
        });
    }

    public void requestRequestToken(final Activity activity, final boolean isUsingPinCode) {
        // The Signpost calls do network I/O, so they run on a new thread; the finally block either
        // reports the error or opens the login activity.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                GamebaseException exception = null;

                String oAuthToken = null;
                try {
                    // "oob" makes Twitter show a PIN code instead of redirecting to the callback
                    String oAuthCallbackUrl = isUsingPinCode ? "oob" : "gamebase://twitterLoginCallback";
                    // Besides returning the authorize URL, this stores the request token in the
                    // consumer, which the next line reads back.
                    String authUrl = provider.retrieveRequestToken(consumer, oAuthCallbackUrl);

                    oAuthToken = consumer.getToken();

                    Logger.d("AuthTwitter", "twitter retrieveRequestToken success. (oAuthToken: " + oAuthToken + ", authUrl: " + authUrl);
                } catch (Exception e) {
                    exception = GamebaseError.newError("com.pridalio.android.gamebase.auth.twitter.AuthTwitter", GamebaseError.AUTH_EXTERNAL_LIBRARY_ERROR, e);

                    e.printStackTrace();
                } finally {
                    if (exception != null) {
                        notifyLoginResult(exception);
                    } else {
                        openTwitterActivity(activity, oAuthToken, isUsingPinCode);
                    }
                }
            }
        });

        thread.start();
    }

    public void requestAccessToken(final String oAuthVerifier) {
        // Exchanges the verifier or PIN for an access token off the main thread, then verifies the
        // new pair before reporting success.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                GamebaseException exception = null;

                String accessToken = null;
                String accessTokenSecret = null;

                try {
                    provider.retrieveAccessToken(consumer, oAuthVerifier);

                    accessToken = consumer.getToken();
                    accessTokenSecret = consumer.getTokenSecret();

                    // Screen name and user id from the token response are only logged; the profile
                    // comes from verify_credentials instead.
                    String screenName = provider.getResponseParameters().getFirst("screen_name");
                    String userId = provider.getResponseParameters().getFirst("user_id");

                    Logger.d("AuthTwitter", "twitter retrieveAccessToken success.");
                    Logger.d("AuthTwitter", "twitter obtainingUserInfo success. (screenName: " + screenName + ", userId: " + userId);

                    // The outer fields must be updated before verification, because
                    // verifyCredentials builds the credential and saves the tokens from these
                    // fields, not from its own constructor arguments.
                    TwitterAuthProvider.this.accessToken = accessToken;
                    TwitterAuthProvider.this.accessTokenSecret = accessTokenSecret;
                } catch (Exception e) {
                    exception = GamebaseError.newError("com.pridalio.android.gamebase.auth.twitter.AuthTwitter", GamebaseError.AUTH_EXTERNAL_LIBRARY_ERROR, e);
                } finally {
                    if (exception != null) {
                        notifyLoginResult(exception);
                    } else {
                        TokenVerifier tokenVerifier = new TokenVerifier(accessToken, accessTokenSecret);
                        tokenVerifier.verifyCredentials(new LoginCallback() {
                            @Override
                            public void onSuccess(String accessToken) {
                                notifyLoginResult(null);
                            }

                            @Override
                            public void onFailure(@NonNull GamebaseException exception) {
                                notifyLoginResult(exception);
                            }
                        });
                    }
                }
            }
        });

        thread.start();
    }


    /**
     * Holds the token pair to check; the request itself runs on a separate thread created in
     * verifyCredentials, and the callback is invoked on that thread.
     */
    private class TokenVerifier extends Thread {
        private final String token;
        private final String tokenSecret;

        private TokenVerifier(String token, String tokenSecret) {
            this.token = token;
            this.tokenSecret = tokenSecret;
        }

        private void verifyCredentials(final LoginCallback callback) {
            final Thread tokenVerifyThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    GamebaseException exception = null;
                    HttpURLConnection connection = null;

                    try {
                        // Putting this pair on the shared consumer makes sign use it, and leaves
                        // the consumer holding it afterwards.
                        consumer.setTokenWithSecret(token, tokenSecret);

                        // Signpost's string form of sign returns the URL with the OAuth signature
                        // parameters appended as a query string, so no Authorization header is
                        // set.
                        String signedApi = consumer.sign("https://api.twitter.com/1.1/account/verify_credentials.json?include_email=true");

                        URL url = new URL(signedApi);

                        connection = (HttpURLConnection) url.openConnection();
                        connection.setRequestProperty("Cache-Control", "no-cache");
                        connection.setRequestProperty("Accept", "application/json");
                        connection.setDoInput(true);

                        connection.connect();

                        int responseCode = connection.getResponseCode();
                        String responseMessage = connection.getResponseMessage();

                        // Any status other than 200 becomes an error that carries the code and
                        // message; the body is not read in that case.
                        if (responseCode == HttpURLConnection.HTTP_OK) {
                            InputStream inputStream = connection.getInputStream();
                            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

                            byte[] buffer = new byte[1024];

                            int bytesRead;
                            while ((bytesRead = inputStream.read(buffer, 0, buffer.length)) != -1) {
                                outputStream.write(buffer, 0, bytesRead);
                            }
                            inputStream.close();

                            byte[] responseBytes = outputStream.toByteArray();
                            // Decodes the body with the platform default charset before parsing it
                            // as JSON.
                            String response = new String(responseBytes);

                            Map<String, Object> responseData = JsonUtil.toMap(response);

                            // On success the profile is built from the response, and the
                            // credential and encrypted stored tokens are built from the outer
                            // token fields.
                            profile = new TwitterProfile(responseData);
                            credential = new AuthCredential(appId, accessToken, accessTokenSecret);

                            saveAccessToken(accessToken);
                            saveAccessTokenSecret(accessTokenSecret);
                        } else {
                            exception = GamebaseError.newErrorWithAppendMessage("com.pridalio.android.gamebase.auth.twitter.AuthTwitter",
                                    GamebaseError.AUTH_EXTERNAL_LIBRARY_ERROR,
                                    "Twitter verify_credentials API request is failed(code: " + responseCode + ", message: " + responseMessage + ")");
                        }
                    } catch (Exception e) {
                        exception = GamebaseError.newError("com.pridalio.android.gamebase.auth.twitter.AuthTwitter", GamebaseError.AUTH_EXTERNAL_LIBRARY_ERROR, e);
                    } finally {
                        // The connection is closed before the callback runs, whether the request
                        // succeeded or threw.
                        if (connection != null) {
                            connection.disconnect();
                        }
                        if (exception != null) {
                            Logger.w("AuthTwitter", "Twitter verify_credentials API request is failed." + "(" + exception.getMessage() + ")");
                            callback.onFailure(exception);
                        } else {
                            callback.onSuccess(token);
                        }
                    }
                }
            });

            tokenVerifyThread.start();
        }
    }

    /**
     * Default is true; the game-info additional map overrides the default, and the IdP additional
     * map overrides both. For example, with additionalInfo {isUsingPinCode: false} and no
     * idpAdditional the result is false; adding idpAdditional {isUsingPinCode: true} makes it
     * true.
     */
    public boolean isUsingPinCode(@NonNull AuthProviderConfiguration configuration) {
        Map<String, Object> idpAdditional = configuration.getIdpAdditional();
        Map<String, Object> gameInfoIdpAdditional = configuration.getAdditionalInfo();

        boolean isUsingPinCode = true;
        if (gameInfoIdpAdditional != null && gameInfoIdpAdditional.get("isUsingPinCode") != null) {
            isUsingPinCode = (Boolean) gameInfoIdpAdditional.get("isUsingPinCode");
        }

        if (idpAdditional != null && idpAdditional.get("isUsingPinCode") != null) {
            isUsingPinCode = (Boolean) idpAdditional.get("isUsingPinCode");
        }

        return isUsingPinCode;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.d("AuthTwitter", "onActivityResult(" + requestCode + ", " + resultCode + ", " + (data == null ? "null" : data.toString()) + ")");

        // Without a pending login there is nothing to resume, so every result is dropped,
        // including results for other request codes.
        if (callback == null) {
            Logger.d("AuthTwitter", "login callback is null. do not proceed further sign-in process.");
            return;
        }

        if (requestCode != 38501) {
            return;
        }

        // A missing result intent is treated as a user cancel, not as an error.
        if (data == null) {
            Logger.d("AuthTwitter", "onActivityResult() - Received intent data is null.");
            cancelLogin();
            return;
        }

        // Result codes set by TwitterActivity: 100 success, 101 cancel, 102 failure
        if (resultCode == 100) {
            String oAuthVerifier = null;
            // In PIN mode the code the user typed is itself the OAuth verifier.
            if (isUsingPinCode) {
                oAuthVerifier = data.getStringExtra("pinCode");
            } else {
                oAuthVerifier = data.getStringExtra("oAuthVerifier");
            }

            Logger.d("AuthTwitter", "Successfully received twitter oAuthVerifier(" + oAuthVerifier + ")");

            requestAccessToken(oAuthVerifier);
        } else if (resultCode == 101) {
            cancelLogin();
        } else if (resultCode == 102) {
            // The failure message written by TwitterActivity is appended to the error.
            String message = data.getStringExtra("error");

            GamebaseException exception = GamebaseError.newErrorWithAppendMessage(
                    "com.pridalio.android.gamebase.auth.twitter.AuthTwitter",
                    GamebaseError.AUTH_EXTERNAL_LIBRARY_ERROR,
                    message);

            notifyLoginResult(exception);
        } else {
            // Any unexpected result code is also treated as a cancel.
            cancelLogin();
        }
    }

    private void notifyLoginResult(final GamebaseException exception) {
        if (callback == null) {
            Logger.w("AuthTwitter", "Twitter login callback is null.");
            return;
        }

        // Covers paths where verification did not run, such as a request-token failure; in that
        // case the credential is built from whatever the token fields hold.
        if (credential == null) {
            credential = new AuthCredential(appId, accessToken, accessTokenSecret);
        }

        // Results come from worker threads, so delivery is posted to the main looper and callers
        // always get their callback on the UI thread.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (exception == null) {
                    callback.onSuccess(credential, profile);
                    callback = null;
                } else {
                    // A failed login wipes the stored tokens, so the next authorize starts a fresh
                    // OAuth round instead of retrying the same pair.
                    clearStoredTokens();
                    clearCredential();
                    clearProfile();

                    callback.onFail(exception);
                    callback = null;
                }
            }
        });
    }

    /**
     * Writes the encrypted preference and the field together, so the next initialize sees the same
     * token.
     */
    private void saveAccessToken(String accessToken) {
        PreferencesUtil.putEncryptedString("twitterAccessToken", accessToken);
        this.accessToken = accessToken;
    }

    private void saveAccessTokenSecret(String accessTokenSecret) {
        PreferencesUtil.putEncryptedString("twitterAccessTokenSecret", accessTokenSecret);
        this.accessTokenSecret = accessTokenSecret;
    }

    /**
     * Unlike a failure, a cancel keeps the stored tokens, so a later authorize can still verify
     * them.
     */
    private void cancelLogin() {
        clearCredential();
        clearProfile();

        if (callback == null) {
            Logger.w("AuthTwitter", "Twitter login callback is null.");
        } else {
            callback.onCancel();
            callback = null;
        }
    }

    private void clearCredential() {
        credential = null;
    }

    private void clearProfile() {
        profile = null;
    }

    /**
     * Clears both preference keys and both fields; a null accessToken afterwards makes authorize
     * skip verification.
     */
    private void clearStoredTokens() {
        PreferencesUtil.putString("twitterAccessToken", null);
        PreferencesUtil.putString("twitterAccessTokenSecret", null);

        accessToken = null;
        accessTokenSecret = null;
    }

    private interface LoginCallback {
        void onSuccess(String accessToken);

        void onFailure(@NonNull GamebaseException exception);
    }


    private interface InstallCallback {
        void onResult(boolean success);
    }


    /**
     * Runs the asynchronous installer from a post to the main looper and maps its two listener
     * methods to true or false, logging the error code and recovery intent on failure.
     */
    private void installLatestProvider(final Context context, final InstallCallback installCallback) {
        Handler handler = new Handler(Looper.getMainLooper());

        handler.post(new Runnable() {
            @Override
            public void run() {
                ProviderInstaller.installIfNeededAsync(context, new ProviderInstaller.ProviderInstallListener() {
                    @Override
                    public void onProviderInstalled() {
                        installCallback.onResult(true);
                    }

                    @Override
                    public void onProviderInstallFailed(int errorCode, Intent recoveryIntent) {
                        Logger.w("AuthTwitter", "[installLastestProviderInstaller] onProviderInstallFailed");
                        Logger.w("AuthTwitter", "i: " + errorCode);
                        Logger.w("AuthTwitter", String.valueOf(recoveryIntent));

                        installCallback.onResult(false);
                    }
                });
            }
        });
    }

    @Override
    public String getUserId() {
        // Returns null until a successful verify_credentials call has built the profile, and again
        // after any clear.
        return profile == null ? null : profile.getUserId();
    }

    @Override
    public String getAccessToken() {
        return accessToken;
    }

    @Override
    public AuthProviderProfile getProfile() {
        return profile;
    }
}
