/*
 * Singleton that gathers app, device, locale and zone information for the SDK. initialize must
 * supply the Context and GamebaseLanguage before the getters that use them. Package setters fill
 * in the app id, version, zone and engine; getAppId and getAppVersion check for null before
 * returning. Country code, device key and guest UUID are derived on first read and cached, and the
 * last two are also saved to preferences. A store-code change is checked against the launching
 * info once the core is initialized, and listeners receive either a changed or a rejected result.
 */
package com.pridalio.android.gamebase;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.pridalio.android.gamebase.base.AppInfoUtil;
import com.pridalio.android.gamebase.base.BuildPhase;
import com.pridalio.android.gamebase.base.DeviceInfo2;
import com.pridalio.android.util.LocaleUtil;
import com.pridalio.android.gamebase.base.NetworkManager;
import com.pridalio.android.gamebase.base.Preconditions;
import com.pridalio.android.gamebase.base.PreferencesUtil;
import com.pridalio.android.gamebase.base.Utility;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.internal.listeners.GamebaseSystemInfoStoreCodeChangedResult;
import com.pridalio.android.gamebase.internal.listeners.GamebaseSystemInfoWrongChangedStoreCode;
import com.pridalio.android.gamebase.internal.listeners.LaunchingInfoListener;

import java.util.concurrent.CopyOnWriteArraySet;

public final class GamebaseSystemInfo
{
    private Context appContext;

    /**
     * Copied from DebugModeController, which calls setDebugMode on every change.
     */
    private boolean debugMode = false;

    private String appId;
    private String appVersion;
    private String zoneType;
    private String serverApiVersion;
    private String gameEngine;
    private String countryCode;
    private String guestUUID;
    private String storeCode;
    private String deviceKey;

    private GamebaseConfiguration configuration;
    private GamebaseLanguage language;

    /**
     * Listeners receive store-code results through notifyListeners; the copy-on-write set drops
     * duplicates.
     */
    private CopyOnWriteArraySet<LaunchingInfoListener> listeners = new CopyOnWriteArraySet<>();

    private GamebaseSystemInfo()
    {
    }

    private static class InstanceHolder
    {
        private static final GamebaseSystemInfo INSTANCE = new GamebaseSystemInfo();
    }

    public static GamebaseSystemInfo getInstance()
    {
        return InstanceHolder.INSTANCE;
    }

    void setAppId(String appId)
    {
        this.appId = appId;
    }

    void setDebugMode(boolean debugMode)
    {
        this.debugMode = debugMode;
    }

    public void addOnSystemInfoListener(LaunchingInfoListener t)
    {
        listeners.add(t);
    }

    void setAppVersion(String appVersion)
    {
        this.appVersion = appVersion;
    }

    void setZoneType(String zoneType)
    {
        this.zoneType = zoneType;
    }

    void setGameEngine(String gameEngine)
    {
        this.gameEngine = gameEngine;
    }

    void setServerApiVersion(String serverApiVersion) { this.serverApiVersion = serverApiVersion; }

    protected void setStoreCode(String storeCode)
    {
        final String prevStoreCode = this.storeCode;
        // A case-insensitive match with the current code returns early without any notification;
        // for example, current "abc" and new "ABC" is ignored.
        if (prevStoreCode != null && prevStoreCode.equalsIgnoreCase(storeCode)) {
            return;
        }

        // Before the core is initialized, any non-empty code is accepted without checking the
        // launching info. After that, the code must map to a non-empty IAP id. A null or empty
        // code always takes the rejected branch.
        if (TextUtils.isEmpty(storeCode) == false
                && (GamebaseCore.getInstance().isInitialized() == false || isStoreCodeValid(storeCode))) {
            this.storeCode = storeCode;

            notifyStoreCodeChanged(prevStoreCode, storeCode);
        } else {
            // The stored code stays as it was. A null input is reported as the text "null", so the
            // listener's new value is never null.
            String newValue = storeCode == null ? "null" : storeCode;
            Logger.w(TAG, "Set store code to '" + newValue + "'. But there is no information in TOAST IAP Console.");
            notifyWrongChangedStoreCode(prevStoreCode, newValue);
        }
    }

    private static final String TAG = "GamebaseSystemInfo";

    @NonNull
    public String getAppId()
    {
        Preconditions.checkNotNull(appId, "mAppId");
        return appId;
    }

    public String getAppName()
    {
        return AppInfoUtil.getAppName(appContext);
    }

    @NonNull
    public String getAppVersion()
    {
        Preconditions.checkNotNull(appVersion, "mAppVersion");
        return appVersion;
    }

    public Context getApplicationContext()
    {
        return appContext;
    }

    public String getCarrierCode()
    {
        return DeviceInfo2.getSimOperator(appContext);
    }

    public String getCarrierName()
    {
        return DeviceInfo2.getNetworkOperatorName(appContext);
    }

    public GamebaseConfiguration getConfiguration()
    {
        return this.configuration;
    }

    public String getConfigurationLanguageCode()
    {
        return configuration.getDisplayLanguageCode();
    }

    @NonNull
    public String getCountryCode()
    {
        // The lookup goes cache, then SIM country, then locale country, then "ZZ". The result is
        // upper-cased and cached, including "ZZ", so later SIM or locale changes are not seen.
        // Example: SIM "kr" gives "KR"; no SIM and locale "US" gives "US".
        if (TextUtils.isEmpty(countryCode)) {
            String countryCodeFromSIM = DeviceInfo2.getSimCountryIso(this.appContext);
            Logger.v(TAG, "Country code from SIM: " + countryCodeFromSIM);
            if (TextUtils.isEmpty(countryCodeFromSIM)) {
                String countryCodeFromLocale = LocaleUtil.getCountry();
                Logger.v(TAG, "Country code from locale: " + countryCodeFromLocale);
                if (TextUtils.isEmpty(countryCodeFromLocale) == false) {
                    countryCode = countryCodeFromLocale.toUpperCase();
                }
            } else {
                countryCode = countryCodeFromSIM.toUpperCase();
            }

            if (TextUtils.isEmpty(countryCode)) {
                countryCode = "ZZ";
            }
        }
        Logger.v(TAG, "Country code: " + countryCode);

        return countryCode;
    }

    @NonNull
    public String getCountryCodeOfDevice()
    {
        // Unlike getCountryCode, this reads the locale on every call and caches nothing.
        String countryCode = LocaleUtil.getCountry();

        if (TextUtils.isEmpty(countryCode)) {
            countryCode = "ZZ";
        }

        return countryCode.toUpperCase();
    }

    @NonNull
    public String getCountryCodeOfUSIM()
    {
        // This uses the SIM only, is not cached, and returns "ZZ" when no SIM country is
        // available.
        String countryCode = DeviceInfo2.getSimCountryIso(this.appContext);

        if (TextUtils.isEmpty(countryCode)) {
            countryCode = "ZZ";
        }

        return countryCode.toUpperCase();
    }

    @NonNull
    public String getDeviceKey()
    {
        // The lookup goes memory, then the saved preference, then a valid Android id, then a
        // random UUID. A newly derived key is saved, so later launches read the same key from
        // preferences.
        if (deviceKey == null) {
            deviceKey = PreferencesUtil.getString("device_key", null);
            Logger.i(TAG, "Load device key from preferences: " + deviceKey);

            if (deviceKey == null) {
                deviceKey = DeviceInfo2.getValidAndroidId(appContext);
                Logger.i(TAG, "generate by android id device key: " + deviceKey);

                if (deviceKey == null) {
                    deviceKey = Utility.randomUuid();
                    Logger.i(TAG, "generate by UUID device key: " + deviceKey);
                }

                PreferencesUtil.putString("device_key", deviceKey);
            }
        }

        Logger.i(TAG, "device key: " + deviceKey);

        return deviceKey;
    }

    @Nullable
    public String getDeviceLanguageCode()
    {
        // Unlike getGamebaseLanguage, this dereferences language directly, so calling it before
        // initialize throws NullPointerException.
        return language.getDeviceLanguageCodeFromLaunching();
    }

    public String getDeviceModel()
    {
        return DeviceInfo2.getModel();
    }

    @NonNull
    public String getDisplayLanguageCode()
    {
        return language.getDisplayLanguageCode();
    }

    @Nullable
    public String getGameEngine()
    {
        return gameEngine;
    }

    public GamebaseLanguage getGamebaseLanguage()
    {
        if (language == null) {
            Logger.e(TAG, "Initialize Gamebase First");
            // The fallback is a new, unstored GamebaseLanguage on each call, so any change made to
            // it is not kept.
            return new GamebaseLanguage();
        }

        return language;
    }

    public String getGuestUUID()
    {
        // Follows the same memory, preferences, then generate order as getDeviceKey, but without
        // the Android id step.
        if (guestUUID == null) {
            guestUUID = PreferencesUtil.getString("guest_uuid", null);
            Logger.i(TAG, "Load guest UUID from preferences: " + guestUUID);

            if (guestUUID == null) {
                guestUUID = Utility.randomUuid();
                Logger.i(TAG, "generate guest UUID: " + guestUUID);

                PreferencesUtil.putString("guest_uuid", guestUUID);
            }
        }

        Logger.i(TAG, "guest UUID: " + guestUUID);

        return guestUUID;
    }

    @Nullable
    public String getNetworkName()
    {
        return NetworkManager.getNetworkTypeName(appContext);
    }

    public String getNetworkOperatorName()
    {
        return DeviceInfo2.getNetworkOperatorName(appContext);
    }

    @NonNull
    public String getOsCode()
    {
        return "Android";
    }

    public String getOsCodeForGamebaseServer()
    {
        return "AOS";
    }

    public String getOsVersion()
    {
        return DeviceInfo2.getOsVersion();
    }

    @NonNull
    public String getSDKVersion()
    {
        return "2.6.2";    // SDK Version.
    }

    @Nullable
    public String getServerApiVersion()
    {
        return serverApiVersion;
    }

    public String getServerUrl()
    {
        String url;

        // The switch cases are exact lowercase matches on the normalized zone; any other value,
        // including "real", uses the default endpoint.
        switch (getZoneType()) {
            case "alpha":
                url = "wss://alpha-gamebase-lh.cloud.pridalio.com:11443/lh";
                break;
            case "beta":
                url = "wss://beta-gamebase-lh.cloud.pridalio.com:11443/lh";
                break;
            default:
                url = "wss://gamebase-lh.cloud.pridalio.com:11443/lh";
        }

        return url;
    }

    @Nullable
    public String getStoreCode()
    {
        return storeCode;
    }

    @NonNull
    public String getZoneType()
    {
        // The normalized value is written back: null, empty or anything BuildPhase does not
        // classify as alpha or beta becomes "real", so this never returns null.
        if (zoneType == null || zoneType.isEmpty()) {
            zoneType = "real";
        }

        if (!BuildPhase.isAlpha(zoneType) && !BuildPhase.isBeta(zoneType)) {
            zoneType = "real";
        }

        return zoneType;
    }

    public boolean isDebugMode()
    {
        return this.debugMode;
    }

    public void removeAllOnSystemInfoListener()
    {
        listeners.clear();
    }

    public void removeOnSystemInfoListener(LaunchingInfoListener t)
    {
        listeners.remove(t);
    }

    public void setConfiguration(GamebaseConfiguration configuration)
    {
        this.configuration = configuration;
    }

    public void initialize(Context context, GamebaseLanguage language)
    {
        // Getters that use appContext or language read these fields directly, so this must run
        // before them.
        this.appContext = context;
        this.language = language;
    }

    private <T> void notifyListeners(@NonNull T value)
    {
        // Iterates a snapshot of the copy-on-write set, and each listener gets the result object
        // through onSystemInfoUpdate.
        for (LaunchingInfoListener l : listeners) {
            l.onSystemInfoUpdate(value);
        }
    }

    private void notifyWrongChangedStoreCode(@Nullable String prevStoreCode, @NonNull String newStoreCode)
    {
        GamebaseSystemInfoWrongChangedStoreCode value = new GamebaseSystemInfoWrongChangedStoreCode(prevStoreCode, newStoreCode);
        notifyListeners(value);
    }

    private void notifyStoreCodeChanged(@Nullable String prevStoreCode, @NonNull String newStoreCode)
    {
        GamebaseSystemInfoStoreCodeChangedResult value = new GamebaseSystemInfoStoreCodeChangedResult(prevStoreCode, newStoreCode);
        notifyListeners(value);
    }

    private boolean isStoreCodeValid(@NonNull String storeCode)
    {
        boolean isValid = false;

        try {
            // Any exception from the lookup is caught and logged, including a NullPointerException
            // if getLaunchingInfo returns null, and the code is then treated as invalid.
            String iapId = GamebaseLaunchingManager.getInstance().getLaunchingInfo().getIapId(storeCode);
            // A null or empty IAP id counts as not registered.
            if (iapId != null && iapId.equals("") == false) {
                isValid = true;
            }
        } catch (Exception e) {
            Logger.w(TAG, "[Exception] Store app id in IAP Console is not valid : " + e.getMessage());
        }

        return isValid;
    }
}
