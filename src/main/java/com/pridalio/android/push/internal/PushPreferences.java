package com.pridalio.android.push.internal;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.pridalio.android.ServiceZone;
import com.pridalio.android.push.PushLog;
import com.pridalio.android.push.ToastPushAgreement;
import com.pridalio.android.util.SecurePreferences;
import com.pridalio.android.util.TextUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class is responsible of handling push preferences of PushSDK.
 */
public final class PushPreferences {
    /**
     * The {@link String} value represents class name of {@link PushPreferences}.
     */
    private static final String TAG = PushPreferences.class.getSimpleName();

    /**
     * The {@link String} value represents prefix of {@link android.content.SharedPreferences} for push.
     */
    private static final String PREFERENCES_PREFIX = "com.pridalio.PushCore.Preferences";

    /**
     * The {@link String} value represents separator of {@link android.content.SharedPreferences} name.
     */
    private static final String SEPARATOR = ".";

    /**
     * The {@link String} key use to retrieve device token value from {@link android.content.SharedPreferences}
     */
    private static final String KEY_TOKEN = "token";

    /**
     * The {@link String} key use to retrieve user id value from {@link android.content.SharedPreferences}
     */
    private static final String KEY_USER_ID = "user-id";

    /**
     * The {@link String} key use to retrieve app key value from {@link android.content.SharedPreferences}
     */
    private static final String KEY_APP_KEY = "app-key";

    /**
     * The {@link String} key use to retrieve service zone value from {@link android.content.SharedPreferences}
     */
    private static final String KEY_SERVICE_ZONE = "service-zone";

    /**
     * The {@link String} key use to retrieve agreement value from {@link android.content.SharedPreferences}
     */
    private static final String KEY_AGREEMENT = "agreement";

    /**
     * The {@link String} key use to retrieve country value from {@link android.content.SharedPreferences}
     */
    private static final String KEY_COUNTRY = "country";

    /**
     * The {@link String} key use to retrieve language value from {@link android.content.SharedPreferences}
     */
    private static final String KEY_LANGUAGE = "language";

    /**
     * The {@link String} key use to retrieve device id value from {@link android.content.SharedPreferences}
     */
    private static final String KEY_DEVICE_ID = "did";

    /**
     * The {@link String} key use to retrieve allow notification value from {@link android.content.SharedPreferences}
     */
    private static final String KEY_ALLOW_NOTIFICATIONS = "allow-notifications";

    /**
     * The {@link String} key use to retrieve allow advertisements value from {@link android.content.SharedPreferences}
     */
    private static final String KEY_ALLOW_ADVERTISEMENTS = "allow-advertisements";

    /**
     * The {@link String} key use to retrieve allow night advertisement value from {@link android.content.SharedPreferences}
     */
    private static final String KEY_ALLOW_NIGHT_ADVERTISEMENTS = "allow-night-advertisements";

    /**
     * The {@link PushPreferences} instance for singleton.
     */
    private static PushPreferences instance;

    /**
     * The {@link Map} instances to store {@link SecurePreferences} instances for each push provider.
     */
    private Map<String, SecurePreferences> providerPreferences;

    /**
     * The {@link SecurePreferences} wrapper instance.
     */
    private SecurePreferences preferences;

    /**
     * Private constructor of {@link PushPreferences}
     *
     * @param context The {@link Context} instance.
     */
    private PushPreferences(@NonNull Context context) {
        // Common values (app key, service zone, user id, country, language, device id) live in
        // this store. Token and agreement are kept per provider in separate stores.
        preferences = new SecurePreferences(context, getPreferencesName());
        providerPreferences = new HashMap<>();

        // 이전버전 토큰이 존재할 경우 migrate
        migrateLegacyPreferences(context, "FCM");
        migrateLegacyPreferences(context, "TENCENT");
    }

    /**
     * This method initialize {@link PushPreferences} instance for singleton and return it.
     *
     * @param context The {@link Context} instance.
     * @return Single {@link PushPreferences} instance.
     */
    public static PushPreferences getPreferences(@NonNull Context context) {
        // The context of the first caller builds the instance; contexts passed later are not used.
        synchronized (PushPreferences.class) {
            if (instance == null) {
                instance = new PushPreferences(context);
            }
            return instance;
        }
    }

    /**
     * This method create and return {@link SecurePreferences} for the push provider.
     *
     * @param context The {@link Context} instance.
     * @return {@link SecurePreferences} of the push provider.
     */
    private SecurePreferences getProviderPreferences(@NonNull Context context, @NonNull String provider) {
        // Each provider store is created on first use and reused afterwards.
        if (!providerPreferences.containsKey(provider)) {
            providerPreferences.put(provider, new SecurePreferences(context, getPreferencesName(provider)));
        }
        return providerPreferences.get(provider);
    }

    /**
     * This method return {@link String} instance of the common {@link android.content.SharedPreferences} name.
     *
     * @return {@link String} instance of {@link android.content.SharedPreferences} name.
     */
    private String getPreferencesName() {
        return PREFERENCES_PREFIX;
    }

    @NonNull
    private String getPreferencesName(@NonNull String provider) {
        // For example, "FCM" gives "com.pridalio.PushCore.Preferences.FCM".
        return PREFERENCES_PREFIX + SEPARATOR + provider;
    }

    private void migrateLegacyPreferences(@NonNull Context context, @NonNull String provider) {
        // A token already in the new store means this provider needs no migration, so legacy data
        // never overwrites current values.
        if (!TextUtil.isEmpty(getToken(context, provider))) {
            return;
        }

        SharedPreferences prefs = context.getSharedPreferences("toast.pushsdk", Context.MODE_PRIVATE);
        String key = prefs.getString("appKey", null);
        String uid = prefs.getString("uid", null);
        if (TextUtil.isEmpty(key) || TextUtil.isEmpty(uid)) {
            return;
        }

        // Legacy stores named FCM as GCM. For example, app key "abc", uid "u1" and provider "FCM"
        // give "toast.pushsdk.abc.u1@GCM".
        String name = "toast.pushsdk." + key + "." + uid + "@" + ("FCM".equals(provider) ? "GCM" : provider);
        SharedPreferences providerPrefs = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        String token = providerPrefs.getString("token", null);
        if (TextUtil.isEmpty(token)) {
            return;
        }

        // The token is written first. Once it exists, later runs skip this provider even if the
        // steps below did not finish.
        putToken(context, provider, token);

        String country = providerPrefs.getString("country", null);
        if (country != null) {
            putCountry(country);
        }

        String language = providerPrefs.getString("language", null);
        if (language != null) {
            putLanguage(language);
        }

        // Legacy flags that are absent default to false.
        ToastPushAgreement agreement =
                ToastPushAgreement.newBuilder(providerPrefs.getBoolean("isNotificationAgreement", false))
                                  .setAllowAdvertisements(providerPrefs.getBoolean("isAdAgreement", false))
                                  .setAllowNightAdvertisements(providerPrefs.getBoolean("isNightAdAgreement", false))
                                  .build();

        putAgreement(context, provider, agreement);

        // Only this provider's legacy store is cleared; the shared "toast.pushsdk" store holding
        // app key and uid is left as it is.
        providerPrefs.edit().clear().apply();
    }

    /**
     * This method return {@link ToastPushAgreement} instance for specified push provider.
     *
     * @return {@link ToastPushAgreement} instance represents user's agreement result, otherwise null.
     */
    public @Nullable ToastPushAgreement getAgreement(@NonNull Context context, @NonNull String provider) {
        ToastPushAgreement agreement = null;
        SecurePreferences preferences = getProviderPreferences(context, provider);
        String json = preferences.getString(KEY_AGREEMENT, null);
        // Returns null when nothing is stored, when the JSON is malformed, or when any of the
        // three keys is missing, since getBoolean throws JSONException for an absent key.
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONObject obj = new JSONObject(json);
                boolean allowNotifications = obj.getBoolean(KEY_ALLOW_NOTIFICATIONS);
                boolean allowAdvertisements = obj.getBoolean(KEY_ALLOW_ADVERTISEMENTS);
                boolean allowNightAdvertisements = obj.getBoolean(KEY_ALLOW_NIGHT_ADVERTISEMENTS);

                agreement = ToastPushAgreement.newBuilder(allowNotifications)
                                              .setAllowAdvertisements(allowAdvertisements)
                                              .setAllowNightAdvertisements(allowNightAdvertisements)
                                              .build();
            } catch (JSONException e) {
                PushLog.e(TAG, "fail to get agreements from preferences", e);
            }
        }
        return agreement;
    }

    /**
     * This method return {@link String} instance for <b>AppKey</b>.
     *
     * @return {@link String} instance represents application key.
     */
    public @Nullable String getAppKey() {
        return preferences.getString(KEY_APP_KEY, null);
    }

    /**
     * This method return {@link String} instance for <b>Country Code</b> of user.
     *
     * @return {@link String} instance represents country code.
     */
    public @Nullable String getCountry() {
        return preferences.getString(KEY_COUNTRY, null);
    }

    /**
     * This method return {@link String} instance for <b>Device ID</b> of application.
     *
     * @return {@link String} instance represents device id.
     */
    public @Nullable String getDeviceId() {
        return preferences.getString(KEY_DEVICE_ID, null);
    }

    /**
     * This method return {@link String} instance for <b>Language Code</b> of user.
     *
     * @return {@link String} instance represents language code.
     */
    public @Nullable String getLanguage() {
        return preferences.getString(KEY_LANGUAGE, null);
    }

    /**
     * This method return {@link com.pridalio.android.ServiceZone} instance for application.
     *
     * @return {@link com.pridalio.android.ServiceZone} instance represents the zone for service.
     */
    public @Nullable ServiceZone getServiceZone() {
        String serviceZone = preferences.getString(KEY_SERVICE_ZONE, null);
        // An empty or missing value gives null; otherwise the stored enum name is converted, with
        // REAL passed as the second argument.
        return !TextUtils.isEmpty(serviceZone) ? ServiceZone.toServiceZone(serviceZone, ServiceZone.REAL) : null;
    }

    /**
     * This method return {@link String} instance for <i>Device Token</i> of application for specified push provider.
     *
     * @return {@link String} instance represents device token value.
     */
    public @Nullable String getToken(@NonNull Context context, @NonNull String provider) {
        return getProviderPreferences(context, provider).getString(KEY_TOKEN, null);
    }

    /**
     * This method return {@link String} instance for <b>UserId</b>.
     *
     * @return {@link String} instance represents user identifier.
     */
    public @Nullable String getUserId() {
        return preferences.getString(KEY_USER_ID, null);
    }

    /**
     * This method set value change for {@link ToastPushAgreement}
     *
     * @param agreement {@link ToastPushAgreement} instance value to update.
     */
    public void putAgreement(@NonNull Context context,
                             @NonNull String provider,
                             @NonNull ToastPushAgreement agreement) {
        boolean isAllowNotifications = agreement.allowNotifications();
        boolean isAllowAdvertisements = agreement.allowAdvertisements();
        boolean isAllowNightAdvertisements = agreement.allowNightAdvertisements();

        JSONObject obj;
        try {
            obj = new JSONObject();
            // These keys must match the ones getAgreement reads, and all three are always written.
            obj.put(KEY_ALLOW_NOTIFICATIONS, isAllowNotifications)
               .put(KEY_ALLOW_ADVERTISEMENTS, isAllowAdvertisements)
               .put(KEY_ALLOW_NIGHT_ADVERTISEMENTS, isAllowNightAdvertisements);
        } catch (JSONException e) {
            PushLog.e(TAG, "fail to put agreements to preferences", e);
            return;
        }

        // This replaces the whole agreement of this provider; other providers are untouched.
        getProviderPreferences(context, provider).putString(KEY_AGREEMENT, obj.toString());
    }

    /**
     * This method set value for <b>AppKey</b>.
     *
     * @param appKey {@link String} instance value of application key.
     */
    public void putAppKey(@NonNull String appKey) {
        preferences.putString(KEY_APP_KEY, appKey);
    }

    /**
     * This method set value change for <b>Country</b> of user.
     *
     * @param country {@link String} instance value of country code.
     */
    public void putCountry(@NonNull String country) {
        preferences.putString(KEY_COUNTRY, country);
    }

    /**
     * This method set value change for <b>Device ID</b> of application.
     *
     * @param deviceId {@link String} instance value of device id.
     */
    public void putDeviceId(@NonNull String deviceId) {
        preferences.putString(KEY_DEVICE_ID, deviceId);
    }

    /**
     * This method set value change for <b>Language Code</b> of user.
     *
     * @param language {@link String} instance value of language code.
     */
    public void putLanguage(@NonNull String language) {
        preferences.putString(KEY_LANGUAGE, language);
    }

    /**
     * This method set value change for {@link com.pridalio.android.ServiceZone} instance of application.
     *
     * @param serviceZone {@link com.pridalio.android.ServiceZone} instance value to update.
     */
    public void putServiceZone(@NonNull ServiceZone serviceZone) {
        // The zone is stored by enum name so that getServiceZone can convert it back.
        preferences.putString(KEY_SERVICE_ZONE, serviceZone.name());
    }

    /**
     * This method create and set value change for <b>Device Token</b> of application for specified push provider.
     *
     * @param token {@link String} instance value of device token.
     */
    public void putToken(@NonNull Context context, @NonNull String provider, @NonNull String token) {
        getProviderPreferences(context, provider).putString(KEY_TOKEN, token);
    }

    /**
     * This method set value change for <b>UserId</b>.
     *
     * @param userId {@link String} instance value of user identifier.
     */
    public void putUserId(@NonNull String userId) {
        preferences.putString(KEY_USER_ID, userId);
    }

    /**
     * This method remove token of application saved for specified push provider.
     *
     * @param provider {@link String} instance value of push service provider.
     */
    public void removeToken(@NonNull Context context, @NonNull String provider) {
        // Only the token is removed; this provider's agreement stays stored.
        getProviderPreferences(context, provider).remove(KEY_TOKEN);
    }
}
