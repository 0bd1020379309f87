package com.pridalio.android.gamebase.base.auth;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pridalio.android.gamebase.base.JsonUtil;
import com.pridalio.android.gamebase.language.LocalizedStringContainer;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.base.Preconditions;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The configuration with provider's authentication interface.
 */
public final class AuthProviderConfiguration {

    public static final String TAG = "GAMEBASE";

    /**
     * LocalizedStringContainer instance
     */
    private static final String KEY_LOCALIZED_STRING_CONTAINER = "language.localizedstringcontainer";

    /**
     * Runtime IdP extra parameters
     */
    public static final String RUNTIME_EXTRA_PARAMS = "runtime.idP.extraParams";
    /**
     * User additional info
     */
    public static final String USER_ADDITIONAL_INFO = "user.additionalInfo";
    /**
     * Launching.app.idP
     */
    public static final String LAUNCHING_APP_IDP = "launching.app.idP";
    /**
     * Launching.tcgbClient.remoteSettings
     */
    public static final String LAUNCHING_TCGB_REMOTE_SETTINGS = "launching.tcgbClient.remoteSettings";
    /**
     * Sdk settings (appName, language codes, zoneType, Sandbox, DebugMode, ...)
     */
    public static final String SDK = "sdk";

    public static final String APP_NAME = "appName";
    public static final String DEVICE_LANGUAGE_CODE = "deviceLanguageCode";
    public static final String DISPLAY_LANGUAGE_CODE = "displayLanguageCode";
    public static final String ZONE_TYPE = "zoneType";
    public static final String IS_DEBUG_MODE = "isDebugMode";
    public static final String GUEST_ACCESS_TOKEN = "guestAccessToken";
    public static final String IS_SANDBOX = "isSandbox";

    /**
     * Holds every section under a fixed key (sdk, launching.app.idP, and so on). Getters cast on
     * read, so a wrong-typed value stored through putValue fails only when a getter reads it.
     */
    private final Map<String, Object> data;

    private final String providerName;

    /**
     * Null sections are skipped by the setters, so their keys stay absent and the matching getters
     * return null, false or an empty map.
     */
    public AuthProviderConfiguration(@NonNull final String providerName,
                                     @NonNull final Map<String, Object> sdk,
                                     @NonNull final Map<String, Object> appidp,
                                     @Nullable final Map<String, Object> remoteSettings) {
        Preconditions.checkNotNull(providerName, "providerName");
        this.data = new HashMap<>();
        this.providerName = providerName;

        setSdk(sdk);
        setAppIdP(appidp);
        setRemoteSettings(remoteSettings);
    }

    /**
     * 기본 데이터 가져온다.
     */
    @NonNull
    public Map<String, Object> getData() {
        // Returns the live map. Changes made by the caller alter this configuration.
        return data;
    }

    /**
     * LocalizedStringContainer 정보를 Configuration 에 추가한다.
     */
    public void setLocalizedStringContainer(@NonNull LocalizedStringContainer localizedStringContainer) {
        this.data.put(KEY_LOCALIZED_STRING_CONTAINER, localizedStringContainer);
    }

    /**
     * Key, Value를 데이터에 추가한다.
     *
     * @param key   the key
     * @param value the value
     */
    public void putValue(String key, Object value) {
        // Null values and null or empty keys are dropped silently, so this method can never remove
        // an entry.
        if (value == null || key == null || key.isEmpty()) {
            return;
        }

        this.data.put(key, value);
    }

    /**
     * IdP extra params 저장
     */
    public void setExtraParams(Map<String, Object> extraParams) {
        if (extraParams != null) {
            data.put(AuthProviderConfiguration.RUNTIME_EXTRA_PARAMS, extraParams);
        }
    }

    /**
     * IdP extra params 읽음
     */
    @SuppressWarnings("unchecked")
    @Nullable
    public Map<String, Object> getExtraParams() {
        return (Map<String, Object>) data.get(AuthProviderConfiguration.RUNTIME_EXTRA_PARAMS);
    }

    /**
     * User additional info 저장
     */
    public void setAdditionalInfo(Map<String, Object> additionalInfos) {
        if (additionalInfos != null) {
            data.put(AuthProviderConfiguration.USER_ADDITIONAL_INFO, additionalInfos);
        }
    }

    /**
     * User additional info 읽음
     */
    @SuppressWarnings("unchecked")
    @Nullable
    public Map<String, Object> getAdditionalInfo() {
        return (Map<String, Object>) data.get(AuthProviderConfiguration.USER_ADDITIONAL_INFO);
    }

    /**
     * mergeAdditionalInfoPreferIdp : IDP Console 내 적어 놓은 정보와 유저가 추가한 정보를 더해준다.
     * IDP Console 의 정보가 우선. (덮어쓴다.)
     *
     * @return Map combined Additional Infos.
     */
    public Map<String, Object> mergeAdditionalInfoPreferIdp() {
        Map<String, Object> idpInfo = getIdpAdditional();
        Map<String, Object> userInfo = getAdditionalInfo();

        Map<String, Object> result;

        // The user info is copied first and the IdP info applied over it. Example: user {a:1,b:2}
        // and IdP {b:3} give {a:1,b:3}.
        result = userInfo != null ? new HashMap<>(userInfo) : new HashMap<>();
        // getIdpAdditional never returns null, so no check is needed here.
        result.putAll(idpInfo);

        return result;
    }

    /**
     * mergeAdditionalInfoPreferUser : IDP Console 내 적어 놓은 정보와 유저가 추가한 정보를 더해준다.
     * 유저가 넣은 정보가 우선. (덮어쓴다.)
     *
     * @return Map combined Additional Infos.
     */
    public Map<String, Object> mergeAdditionalInfoPreferUser() {
        Map<String, Object> idpInfo = getIdpAdditional();
        Map<String, Object> userInfo = getAdditionalInfo();

        // The IdP info is copied first and the user info applied over it. Example: user {a:1,b:2}
        // and IdP {b:3} give {a:1,b:2}.
        Map<String, Object> result = new HashMap<>(idpInfo);
        if (userInfo != null) {
            result.putAll(userInfo);
        }

        return result;
    }

    /**
     * IDP Configuration 저장
     */
    @SuppressWarnings("unchecked")
    public void setAppIdP(Map<String, Object> appIdp) {
        if (appIdp != null) {
            data.put(AuthProviderConfiguration.LAUNCHING_APP_IDP, appIdp);
        }
    }

    /**
     * IDP Configuration 읽음
     */
    @SuppressWarnings("unchecked")
    @Nullable
    public Map<String, Object> getAppIdP() {
        return (Map<String, Object>) data.get(AuthProviderConfiguration.LAUNCHING_APP_IDP);
    }

    /**
     * Remote Settings 저장
     */
    public void setRemoteSettings(Map<String, Object> remoteSettings) {
        if (remoteSettings != null) {
            data.put(AuthProviderConfiguration.LAUNCHING_TCGB_REMOTE_SETTINGS, remoteSettings);
        }
    }

    /**
     * IDP 설정의 Client Id 를 반환한다.
     *
     * @return the clientId
     */
    @SuppressWarnings("unchecked")
    @Nullable
    public String getClientId() {
        // Null when the IdP section is absent or not a map. A non-String clientId throws
        // ClassCastException.
        return (data.get(LAUNCHING_APP_IDP) != null && data.get(LAUNCHING_APP_IDP) instanceof Map)
                ? (String) ((Map) data.get(LAUNCHING_APP_IDP)).get("clientId")
                : null;
    }

    /**
     * SDK 설정 저장
     */
    @SuppressWarnings("unchecked")
    public void setSdk(Map<String, Object> sdk) {
        if (sdk != null) {
            data.put(AuthProviderConfiguration.SDK, sdk);
        }
    }

    /**
     * IDP 설정의 Client Secret 을 반환한다.
     *
     * @return the clientSecret
     */
    @SuppressWarnings("unchecked")
    @Nullable
    public String getClientSecret() {
        return (data.get(LAUNCHING_APP_IDP) != null && data.get(LAUNCHING_APP_IDP) instanceof Map)
                ? (String) ((Map) data.get(LAUNCHING_APP_IDP)).get("clientSecret")
                : null;
    }

    /**
     * IDP 설정의 Additional 을 Map 형태로 반환한다.
     *
     * @return the Map additional info.
     */
    @SuppressWarnings("unchecked")
    @NonNull
    public Map<String, Object> getIdpAdditional() {
        Map<String, Object> result;
        if (data.get(LAUNCHING_APP_IDP) != null && data.get(LAUNCHING_APP_IDP) instanceof Map) {
            // "additional" is expected to hold a JSON object encoded as a string, not a nested
            // map.
            Object additional = ((Map) data.get(LAUNCHING_APP_IDP)).get("additional");
            String additionalString = (String) additional;

            // Every handled failure falls back to an empty map, so the result is always safe to
            // putAll.
            try {
                result = JsonUtil.toMap(additionalString);

                if (result == null) {
                    result = new HashMap<>();
                }
            } catch (JSONException ex) {
                Logger.e("AuthProviderConfiguration", "Launching Idp Console Additional Information is invalid.");
                Logger.e("AuthProviderConfiguration", ex.toString());

                result = new HashMap<>();
            } catch (NullPointerException ex) {
                Logger.e("AuthProviderConfiguration", "Launching Idp Console doesn't have \"additional\" field.");
                Logger.e("AuthProviderConfiguration", ex.toString());

                result = new HashMap<>();
            }
        } else {
            result = new HashMap<>();
        }

        return result;
    }

    /**
     * 런칭에서 받아온 Remote Settings 를 반환.
     *
     * @return the Remote Settings.
     */
    @SuppressWarnings("unchecked")
    @Nullable
    public Map<String, Object> getRemoteSettings() {
        return (Map<String, Object>) data.get(LAUNCHING_TCGB_REMOTE_SETTINGS);
    }

    /**
     * Remote Settings 의 log 설정 반환
     *
     * @return the log settings.
     */
    @SuppressWarnings("unchecked")
    @Nullable
    public Map<String, Object> getLogSettings() {
        // The "log" entry of remote settings. Null when remote settings are absent, not a map, or
        // have no "log" key.
        Map<String, Object> result = (data.get(AuthProviderConfiguration.LAUNCHING_TCGB_REMOTE_SETTINGS) != null
                && data.get(AuthProviderConfiguration.LAUNCHING_TCGB_REMOTE_SETTINGS) instanceof Map)
                ? (Map<String, Object>) data.get(AuthProviderConfiguration.LAUNCHING_TCGB_REMOTE_SETTINGS)
                : null;
        if (result != null) {
            return (Map<String, Object>) result.get("log");
        } else {
            return null;
        }
    }

    /**
     * SDK 설정 정보 반환
     *
     * @return the Sdk configuration.
     */
    @SuppressWarnings("unchecked")
    @Nullable
    public Map<String, Object> getSdk() {
        return (Map<String, Object>) data.get(SDK);
    }

    /**
     * SDK 설정의 appName 반환
     *
     * @return the appName.
     */
    @SuppressWarnings("unchecked")
    @Nullable
    public String getAppName() {
        return (data.get(SDK) != null && data.get(SDK) instanceof Map)
                ? (String) ((Map<String, Object>) data.get(SDK)).get(APP_NAME)
                : null;
    }

    /**
     * SDK 설정의 DeviceLanguageCode 반환
     *
     * @return the DeviceLangageCode.
     */
    @SuppressWarnings("unchecked")
    @Nullable
    public String getDeviceLanguageCode() {
        return (data.get(SDK) != null && data.get(SDK) instanceof Map)
                ? (String) ((Map<String, Object>) data.get(SDK)).get(DEVICE_LANGUAGE_CODE)
                : null;
    }

    /**
     * SDK 설정의 DisplayLanguageCode 반환
     *
     * @return the Display LanguageCode.
     */
    @SuppressWarnings("unchecked")
    @Nullable
    public String getDisplayLanguageCode() {
        return (data.get(SDK) != null && data.get(SDK) instanceof Map)
                ? (String) ((Map<String, Object>) data.get(SDK)).get(DISPLAY_LANGUAGE_CODE)
                : null;
    }

    /**
     * SDK 설정의 ZoneType 반환
     *
     * @return the ZoneType.
     */
    @SuppressWarnings("unchecked")
    @Nullable
    public String getZoneType() {
        return (data.get(SDK) != null && data.get(SDK) instanceof Map)
                ? (String) ((Map<String, Object>) data.get(SDK)).get(ZONE_TYPE)
                : null;
    }

    /**
     * SDK 설정의 GuestAccessToken 을 반환
     *
     * @return the GuestAccessToken.
     */
    @SuppressWarnings("unchecked")
    @Nullable
    public String getGuestAccessToken() {
        return (data.get(SDK) != null && data.get(SDK) instanceof Map)
                ? (String) ((Map<String, Object>) data.get(SDK)).get(GUEST_ACCESS_TOKEN)
                : null;
    }

    /**
     * SDK 설정의 SandBox 모드 설정 정보 반환
     *
     * @return the boolean sandbox mode.
     */
    @SuppressWarnings("unchecked")
    public boolean isSandbox() {
        // When the sdk map is present it must hold a Boolean under isSandbox. A missing key
        // unboxes null and throws NullPointerException.
        return (data.get(SDK) != null && data.get(SDK) instanceof Map)
                ? (boolean) ((Map<String, Object>) data.get(SDK)).get(IS_SANDBOX)
                : false;
    }

    /**
     * SDK 설정의 isDebugMode 정보를 반환
     *
     * @return the boolean DebugMode.
     */
    @SuppressWarnings("unchecked")
    public boolean isDebugMode() {
        // Same rule as isSandbox: a present sdk map without isDebugMode throws
        // NullPointerException.
        return (data.get(SDK) != null && data.get(SDK) instanceof Map)
                ? (boolean) ((Map<String, Object>) data.get(SDK)).get(IS_DEBUG_MODE)
                : false;
    }

    /**
     * Gets the provider name.
     *
     * @return the provider name
     */
    public String getProviderName() {
        return providerName;
    }

    /**
     * Gets the current LocalizedStringContainer instance.
     */
    @NonNull
    public LocalizedStringContainer getLocalizedStringContainer() {
        // Throws until setLocalizedStringContainer has been called, so that call must come before
        // any reader of the container.
        if (!data.containsKey(KEY_LOCALIZED_STRING_CONTAINER)) {
            throw new RuntimeException("LocalizedStringContainer should not be null.");
        }

        return (LocalizedStringContainer) data.get(KEY_LOCALIZED_STRING_CONTAINER);
    }

    @Override
    public String toString() {
        String jsonString;

        try {
            // Returns null if the data cannot be converted to JSON.
            jsonString = ((JSONObject) JsonUtil.toJSONObject(data)).toString();
        } catch (JSONException e) {
            jsonString = null;
        }

        return jsonString;
    }

}
