/*
 * Holds the IdP settings from launching, one configuration per listed IdP and one provider object
 * per IdP that has a provider class. initialize must run first: it sets the context and sandbox
 * flag, drops old providers and builds both maps, and onLaunchingInfoUpdate rebuilds the
 * configurations later. login looks up the IdP by its exact name in the configurations and
 * rebuilds its configuration with the call's additional info. It then gets a credential from the
 * guest token or from the provider's authorize. Logout, withdraw and activity results go to every
 * provider held.
 */
package com.pridalio.android.gamebase.auth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pridalio.android.gamebase.GamebaseDataCallback;
import com.pridalio.android.gamebase.GamebaseSystemInfo;
import com.pridalio.android.gamebase.auth.line.LineAuthProvider;
import com.pridalio.android.gamebase.auth.twitter.TwitterAuthProvider;
import com.pridalio.android.gamebase.base.GamebaseError;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.auth.AuthCredential;
import com.pridalio.android.gamebase.base.auth.AuthProvider;
import com.pridalio.android.gamebase.base.auth.AuthProviderConfiguration;
import com.pridalio.android.gamebase.base.auth.AuthProviderProfile;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.launching.data.LaunchingInfo;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps one provider per IdP that the launching info lists and runs the provider side of a login:
 * the provider's own sign-in UI, whose credential GamebaseAuth then sends to the gateway. The guest
 * IdP has no UI: its credential is the device's guest access token. An IdP without a provider
 * class ends in the not-supported error (3002).
 */
public final class AuthProviderManager {

    private static final String TAG = "AuthProviderManager";
    private static final String DOMAIN = "com.pridalio.android.gamebase.auth.AuthProviderManager";

    private Context context;
    /**
     * Raw IdP settings keyed by IdP name; each value that is a map becomes the app part of that
     * IdP's configuration.
     */
    private Map<String, Object> idpInfo = new HashMap<>();
    private Map<String, Object> forceRemoteSettings;
    private boolean isSandbox;

    /**
     * Providers survive a settings update and are dropped only by initialize; configurations are
     * rebuilt on each update and on each login.
     */
    private final Map<String, AuthProvider> providers = new ConcurrentHashMap<>();
    private final Map<String, AuthProviderConfiguration> configurations = new ConcurrentHashMap<>();

    /**
     * The guest IdP's access token: the guest id of this device.
     */
    public static String getGuestAccessToken() {
        return GamebaseSystemInfo.getInstance().getGuestUUID();
    }

    public void initialize(@NonNull Context context, @Nullable Map<String, Object> idpInfo,
                           @Nullable Map<String, Object> forceRemoteSettings, boolean isSandbox) {
        Logger.d(TAG, "initialize()");
        this.context = context.getApplicationContext();
        this.forceRemoteSettings = forceRemoteSettings;
        this.isSandbox = isSandbox;
        // Clearing here means a second initialize builds fresh providers, losing any session the
        // old ones held.
        this.providers.clear();
        updateIdpInfo(idpInfo);
    }

    /**
     * A launching update refreshes the IdP settings. Providers already made keep their sessions;
     * an IdP new to the list gets its provider.
     */
    public void onLaunchingInfoUpdate(@NonNull LaunchingInfo launchingInfo) {
        // An update that comes before initialize is ignored, since a provider cannot be set up
        // without a context.
        if (context != null) {
            updateIdpInfo(launchingInfo.getIdpInfo());
        }
    }

    private void updateIdpInfo(@Nullable Map<String, Object> idpInfo) {
        // A null map counts as no IdPs: every configuration is dropped and no provider is made.
        this.idpInfo = (idpInfo != null) ? idpInfo : new HashMap<String, Object>();
        configurations.clear();
        for (String providerName : this.idpInfo.keySet()) {
            AuthProviderConfiguration configuration = createConfiguration(providerName);
            configurations.put(providerName, configuration);
            // An IdP dropped from the new list keeps its provider, so logout, withdraw and
            // activity results still reach it, while login now fails for it.
            if (!providers.containsKey(providerName)) {
                AuthProvider provider = createProvider(providerName);
                if (provider != null) {
                    provider.initialize(context, configuration);
                    providers.put(providerName, provider);
                }
            }
        }
    }

    @Nullable
    private static AuthProvider createProvider(@NonNull String providerName) {
        // Names match without regard to case here, but login and the other lookups use the exact
        // key from the IdP settings.
        if (AuthProvider.TWITTER.equalsIgnoreCase(providerName)) {
            return new TwitterAuthProvider();
        }
        if (AuthProvider.LINE.equalsIgnoreCase(providerName)) {
            return new LineAuthProvider();
        }
        // Any other IdP gets no provider; login answers guest by itself and the rest with the
        // not-supported error.
        return null;
    }

    @SuppressWarnings("unchecked")
    private AuthProviderConfiguration createConfiguration(@NonNull String providerName) {
        GamebaseSystemInfo systemInfo = GamebaseSystemInfo.getInstance();

        // SDK-wide values that every provider gets: the app name, language codes, zone, debug and
        // sandbox flags, and the guest token.
        Map<String, Object> sdk = new HashMap<>();
        sdk.put(AuthProviderConfiguration.APP_NAME, systemInfo.getAppName());
        sdk.put(AuthProviderConfiguration.DEVICE_LANGUAGE_CODE, systemInfo.getDeviceLanguageCode());
        sdk.put(AuthProviderConfiguration.DISPLAY_LANGUAGE_CODE, systemInfo.getDisplayLanguageCode());
        sdk.put(AuthProviderConfiguration.ZONE_TYPE, systemInfo.getZoneType());
        sdk.put(AuthProviderConfiguration.IS_DEBUG_MODE, systemInfo.isDebugMode());
        sdk.put(AuthProviderConfiguration.GUEST_ACCESS_TOKEN, getGuestAccessToken());
        sdk.put(AuthProviderConfiguration.IS_SANDBOX, isSandbox);

        Object appIdp = idpInfo.get(providerName);
        // A value for the IdP that is not a map gives an empty app map rather than a failure.
        return new AuthProviderConfiguration(providerName, sdk,
                (appIdp instanceof Map) ? (Map<String, Object>) appIdp : new HashMap<String, Object>(),
                forceRemoteSettings);
    }

    @Nullable
    public AuthProviderConfiguration getProviderConfiguration(@NonNull String providerName) {
        return configurations.get(providerName);
    }

    /**
     * Signs in with the provider and hands its credential to the callback. additionalInfo is the
     * game's per-call provider info; its "extraParams" map is sent to the gateway with the login.
     */
    @SuppressWarnings("unchecked")
    public void login(@NonNull Activity activity, @NonNull final String providerName,
                      @Nullable Map<String, Object> additionalInfo,
                      @NonNull final GamebaseDataCallback<AuthCredential> callback) {
        Logger.d(TAG, "login(" + providerName + ")");

        // The IdP must be in the launching settings under this exact name, guest included, or the
        // call ends with the not-supported error before any UI opens.
        if (!configurations.containsKey(providerName)) {
            callback.onCallback(null, GamebaseError.newErrorWithAppendMessage(DOMAIN,
                    GamebaseError.AUTH_NOT_SUPPORTED_PROVIDER, providerName));
            return;
        }

        // Each login gets a fresh configuration that carries this call's additional info and
        // replaces the stored one, so getProviderConfiguration then returns the last login's
        // configuration.
        AuthProviderConfiguration configuration = createConfiguration(providerName);
        configuration.setAdditionalInfo(additionalInfo);
        // extraParams is taken only when it is a map; any other value is ignored.
        if (additionalInfo != null && additionalInfo.get("extraParams") instanceof Map) {
            configuration.setExtraParams((Map<String, Object>) additionalInfo.get("extraParams"));
        }
        configurations.put(providerName, configuration);

        // Guest is answered at once on the calling thread and never reaches a provider object.
        if (AuthProvider.GUEST.equalsIgnoreCase(providerName)) {
            callback.onCallback(new AuthCredential(AuthProvider.GUEST, getGuestAccessToken(), null), null);
            return;
        }

        AuthProvider provider = providers.get(providerName);
        // A listed IdP without a provider class reaches this branch.
        if (provider == null) {
            callback.onCallback(null, GamebaseError.newErrorWithAppendMessage(DOMAIN,
                    GamebaseError.AUTH_NOT_SUPPORTED_PROVIDER, providerName));
            return;
        }

        provider.authorize(activity, configuration, new AuthProvider.AuthCallback() {
            @Override
            public void onSuccess(AuthCredential credential, AuthProviderProfile result) {
                // The profile is dropped here; getProviderProfile asks the provider for it later.
                callback.onCallback(credential, null);
            }

            @Override
            public void onCancel() {
                // A user cancel becomes its own error, so callers can tell it apart from a
                // failure.
                callback.onCallback(null, GamebaseError.newError(DOMAIN, GamebaseError.AUTH_USER_CANCELED));
            }

            @Override
            public void onFail(GamebaseException e) {
                callback.onCallback(null, e);
            }
        });
    }

    /**
     * Logs out of every provider.
     */
    public void logout(@NonNull Activity activity) {
        for (AuthProvider provider : providers.values()) {
            // The callbacks are null, so the result of each provider's logout is not reported.
            provider.logout(activity, null);
        }
    }

    /**
     * Withdraws from every provider.
     */
    public void withdraw(@NonNull Activity activity) {
        for (AuthProvider provider : providers.values()) {
            // As with logout, no result is reported, and each provider is asked in turn.
            provider.withdraw(activity, null);
        }
    }

    public void logoutProvider(@NonNull Activity activity, @Nullable String providerName) {
        // A null name, or a name with no provider, does nothing.
        AuthProvider provider = (providerName == null) ? null : providers.get(providerName);
        if (provider != null) {
            provider.logout(activity, null);
        }
    }

    @Nullable
    public String getProviderAccessToken(@NonNull String providerName) {
        // Guest is answered from the device guest id before any provider lookup; other names
        // without a provider give null.
        if (AuthProvider.GUEST.equalsIgnoreCase(providerName)) {
            return getGuestAccessToken();
        }
        AuthProvider provider = providers.get(providerName);
        return (provider == null) ? null : provider.getAccessToken();
    }

    @Nullable
    public String getProviderUserId(@NonNull String providerName) {
        AuthProvider provider = providers.get(providerName);
        return (provider == null) ? null : provider.getUserId();
    }

    @Nullable
    public AuthProviderProfile getProviderProfile(@NonNull String providerName) {
        AuthProvider provider = providers.get(providerName);
        return (provider == null) ? null : provider.getProfile();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Each provider gets every result and must ignore request codes that are not its own.
        for (AuthProvider provider : providers.values()) {
            provider.onActivityResult(requestCode, resultCode, data);
        }
    }
}
