/*
 * Holds launching data as a tree of nested objects (Launching with its App, TcProduct with one app
 * key per product, and a list of IAP entries) and offers flat getters that each walk one path down
 * that tree. Launching, App, TcProduct and the nested App parts start as empty instances, so the
 * first levels of each getter chain are never null. Fields with no initializer (typeCode,
 * language, notice, the product key entries, tcLaunching and tcIap) stay null until assigned. Only
 * setStatus changes data after construction.
 */
package com.pridalio.android.gamebase.launching.data;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pridalio.android.gamebase.base.ValueObject;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LaunchingInfo extends ValueObject {

    /**
     * Source-retention marker with no members; it is discarded at compile time and used by nothing
     * shown here.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface TcProductType {
    }

    public static final String TCPRODUCT_TYPE_GAMEBASE     = "gamebase";
    public static final String TCPRODUCT_TYPE_TCLAUNCHING  = "tcLaunching";
    public static final String TCPRODUCT_TYPE_IAP          = "iap";
    public static final String TCPRODUCT_TYPE_PUSH         = "push";

    public static final String APP_TYPE_CODE_REAL = "REAL";
    public static final String APP_TYPE_CODE_SANDBOX = "SANDBOX";

    /**
     * Starts as an empty Launching so getters can reach status, app, maintenance and tcgbClient
     * without a null check at this level.
     */
    @NonNull
    Launching launching = new Launching();

    @NonNull
    TcProduct tcProduct = new TcProduct();

    @Nullable
    String tcLaunching;

    /**
     * Null until assigned; getIapId and getIapIdMap both treat null as "no entries".
     */
    @Nullable
    List<TcIapInfo> tcIap;

    /**
     * Compares the name case-insensitively against the four product constants in turn, so "IAP" or
     * "Iap" returns tcProduct.iap.appKey. An unknown name, or a known name whose entry is null,
     * returns "". A present entry can still yield a null appKey.
     */
    public String getAppKey(@NonNull String tcProduct) {
        if (tcProduct.equalsIgnoreCase(TCPRODUCT_TYPE_GAMEBASE) && this.tcProduct.gamebase != null)
            return this.tcProduct.gamebase.appKey;

        if (tcProduct.equalsIgnoreCase(TCPRODUCT_TYPE_TCLAUNCHING) && this.tcProduct.tcLaunching != null)
            return this.tcProduct.tcLaunching.appKey;

        if (tcProduct.equalsIgnoreCase(TCPRODUCT_TYPE_IAP) && this.tcProduct.iap != null)
            return this.tcProduct.iap.appKey;

        if (tcProduct.equalsIgnoreCase(TCPRODUCT_TYPE_PUSH) && this.tcProduct.push != null)
            return this.tcProduct.push.appKey;

        return "";
    }

    public String getAppTypeCode() {
        return launching.app.typeCode;
    }

    public String getCsInfo() {
        return launching.app.accessInfo.csInfo;
    }

    public String getCsUrl() {
        return launching.app.relatedUrls.csUrl;
    }

    /**
     * Requires language to have been assigned, because App.language has no default instance.
     */
    public String getDeviceLanguageCodeFromLaunching() {
        return launching.app.language.deviceLanguage;
    }

    @NonNull
    public LaunchingStatus getStatus() {
        return launching.status;
    }

    /**
     * Set the launching status in memory.
     *
     * @param status Status object to set in memory.
     */
    @Deprecated
    public void setStatus(@NonNull LaunchingStatus status) {
        // Replaces the status held in memory only; later getStatus calls return this object.
        launching.status = status;
    }

    /**
     * notice has no default, so this stays false until a notice is assigned; check it before using
     * getNoticeInfo, which can return null.
     */
    public boolean hasNoticeInfo() {
        return launching.notice != null;
    }

    public LaunchingNoticeInfo getNoticeInfo() {
        return launching.notice;
    }

    /**
     * Defaults to a fresh LaunchingTcgbClient, whose forceRemoteSettings and stability are null
     * until assigned.
     */
    public LaunchingTcgbClient getTcgbClient() {
        return launching.tcgbClient;
    }

    @Nullable
    public String getTcLaunching() {
        return tcLaunching;
    }

    public String getMarketUrl() {
        return launching.app.install.url;
    }

    public Map<String, Object> getIdpInfo() {
        return launching.app.idP;
    }

    /**
     * Plain HashMap lookup, so the name must match exactly and an unknown name yields null.
     */
    public Object getIdpInfo(String idpName) {
        return launching.app.idP.get(idpName);
    }

    /**
     * Returns the id of the first entry whose storeCode matches ignoring case, or "" when the list
     * is null or nothing matches.
     */
    public String getIapId(@NonNull String storeCode) {
        if (tcIap != null) {
            for (TcIapInfo tcIapInfo : tcIap) {
                if (tcIapInfo.storeCode.equalsIgnoreCase(storeCode)) {
                    return tcIapInfo.id;
                }
            }
        }
        return "";
    }

    /**
     * Builds a new map on every call. Entries whose storeCode or id is null or empty are skipped.
     * Keys are case-sensitive here, unlike getIapId. For a repeated storeCode the later entry
     * wins: [("GG","a"), ("GG","b")] gives {"GG"="b"}.
     */
    @NonNull
    public Map<String, String> getIapIdMap() {
        Map<String, String> iapIdMap = new HashMap<>();

        if (null == tcIap || tcIap.isEmpty()) {
            return iapIdMap;
        }

        for (TcIapInfo tcIapInfo : tcIap) {
            if (null != tcIapInfo.storeCode && !tcIapInfo.storeCode.equals("") &&
                    null != tcIapInfo.id && !tcIapInfo.id.equals("")) {
                iapIdMap.put(tcIapInfo.storeCode, tcIapInfo.id);
            }
        }
        return iapIdMap;
    }

    public LaunchingMaintenanceInfo getMaintenanceInfo() {
        return launching.maintenance;
    }

    private final static class Launching {

        @NonNull
        LaunchingStatus status = new LaunchingStatus();

        @Nullable
        LaunchingNoticeInfo notice;

        @NonNull
        App app = new App();

        @NonNull
        LaunchingMaintenanceInfo maintenance = new LaunchingMaintenanceInfo();

        @Nullable
        LaunchingTcgbClient tcgbClient = new LaunchingTcgbClient();

        /**
         * typeCode and language have no initializer, while the other parts default to empty
         * instances. idP defaults to an empty map.
         */
        private final static class App {

            @NonNull
            String typeCode;

            @NonNull
            Language language;

            @NonNull
            AccessInfo accessInfo = new AccessInfo();

            @NonNull
            RelatedUrls relatedUrls = new RelatedUrls();

            @NonNull
            Install install = new Install();

            @NonNull
            Map<String, Object> idP = new HashMap<>();

            private final static class Language {
                public String deviceLanguage;
            }

            private final static class AccessInfo {
                public String serverAddress;
                public String csInfo;
            }

            private final static class RelatedUrls {
                public String termsUrl;
                public String punishRuleUrl;
                public String personalInfoCollectionUrl;
                public String csUrl;
            }

            private final static class Install {
                public String url;
            }
        }
    }

    /**
     * Each product slot is null until assigned; getAppKey falls back to "" for a null slot.
     */
    private final static class TcProduct {

        TcProductAppKeyInfo gamebase;
        TcProductAppKeyInfo tcLaunching;
        TcProductAppKeyInfo iap;
        TcProductAppKeyInfo push;

        private final static class TcProductAppKeyInfo {
            String appKey;
        }
    }

    private final static class TcIapInfo {

        String storeCode;
        String name;
        String id;
        String storeAppId;
    }
}
