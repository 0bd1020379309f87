package com.pridalio.android.gamebase.base.auth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pridalio.android.gamebase.base.GamebaseException;

/**
 * Interface provider for authentication.
 *
 * Facebook, Google, Payco, etc ...
 */
public interface AuthProvider {

    /**
     * Delivers the credential and the provider profile together on success.
     */
    interface AuthCallback {
        void onSuccess(AuthCredential credential, AuthProviderProfile result);
        void onCancel();
        void onFail(GamebaseException e);
    }

    /**
     * Success carries no data, unlike AuthCallback.
     */
    interface LogoutCallback {
        void onSuccess();
        void onCancel();
        void onError(GamebaseException e);
    }

    interface WithdrawCallback {
        void onSuccess();
        void onCancel();
        void onError(GamebaseException e);
    }

    /**
     * Provider name constants are all lowercase. AuthCredential lowercases provider_name, so its
     * getProviderName result can be compared against these directly.
     */
    String FACEBOOK = "facebook";
    String TWITTER = "twitter";
    String GOOGLE = "google";
    String PAYCO = "payco";
    String NAVER = "naver";
    String LINE = "line";
    String GUEST = "guest";
    String REDBEANCC = "redbean_cc";

    /**
     * Gets the provider name.
     *
     * @return the provider name
     */
    String getProviderName();

    /**
     * Initialize the provider with the given configuration.
     *
     * @param applicationContext the application context
     * @param configuration      the configuration
     */
    void initialize(Context applicationContext, AuthProviderConfiguration configuration);

    /**
     * Authorize the provider with the given configuration.
     *
     * @param activity          the activity
     * @param providerConfig    the provider configuration
     * @param callback          the callback
     */
    void authorize(Activity activity, @NonNull AuthProviderConfiguration providerConfig, @Nullable AuthCallback callback);

    /**
     * Takes the same parameters as Activity.onActivityResult, so a provider can receive the
     * activity results the host forwards to it.
     */
    void onActivityResult(int requestCode, int resultCode, Intent data);

    /**
     * Logout from the provider with the given callback.
     *
     * @param activity  the activity
     * @param callback  the callback
     */
    void logout(@NonNull Activity activity, @Nullable LogoutCallback callback);

    /**
     * Withdraw from the provider with the given callback.
     *
     * @param activity  the activity
     * @param callback  the callback
     */
    void withdraw(@NonNull Activity activity, @Nullable WithdrawCallback callback);

    /**
     * Gets the user ID of the provider's signed-in user.
     *
     * @return the user ID
     */
	String getUserId();

    String getAccessToken();

    /**
     * Gets the AuthProviderProfile.
     *
     * @return the Profile
     */
    AuthProviderProfile getProfile();

}
