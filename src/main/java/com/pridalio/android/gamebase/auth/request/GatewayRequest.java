/*
 * Base for the auth gateway requests: it fixes the ServerRequest target to gateway and offers
 * static builders for the payload maps that subclasses share. getDeviceInfo describes the device
 * and app, getIdPInfo packs a provider configuration and credential, and the getTokenParams
 * builders pack an existing provider token, optionally with extra parameters. Subclasses call
 * super first, then add parameters and payload entries.
 */
package com.pridalio.android.gamebase.auth.request;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.pridalio.android.gamebase.GamebaseSystemInfo;
import com.pridalio.android.gamebase.base.Preconditions;
import com.pridalio.android.gamebase.base.auth.AuthCredential;
import com.pridalio.android.gamebase.base.auth.AuthProviderConfiguration;
import com.pridalio.android.gamebase.response.ServerRequest;

import java.util.HashMap;
import java.util.Map;

/**
 * Base class for Gateway request.
 */
class GatewayRequest extends ServerRequest {

    /**
     * Each subclass passes its own apiName; the access token is forwarded without a check, and
     * IdPLoginRequest and TransferAccountWithIdPLoginRequest pass null.
     */
    GatewayRequest(@NonNull String apiName, @NonNull String accessToken,
                   @NonNull String appId, @NonNull String appKey) {
        super("gateway", apiName, appId, appKey, accessToken, 10);
    }

    /**
     * Builds a new map on every call from the GamebaseSystemInfo singleton, so values reflect the
     * state when the request is constructed; values are stored without null checks, and HashMap
     * keeps null values.
     */
    static Map<String, Object> getDeviceInfo() {
        Map<String, Object> memberMap = new HashMap<>();
        memberMap.put("clientVersion", GamebaseSystemInfo.getInstance().getAppVersion());
        memberMap.put("deviceCountryCode", GamebaseSystemInfo.getInstance().getCountryCodeOfDevice());
        memberMap.put("deviceKey", GamebaseSystemInfo.getInstance().getDeviceKey());
        memberMap.put("deviceModel", GamebaseSystemInfo.getInstance().getDeviceModel());
        memberMap.put("osCode", GamebaseSystemInfo.getInstance().getOsCodeForGamebaseServer());
        memberMap.put("osVersion", GamebaseSystemInfo.getInstance().getOsVersion());
        memberMap.put("deviceLanguage", GamebaseSystemInfo.getInstance().getDeviceLanguageCode());
        memberMap.put("displayLanguage", GamebaseSystemInfo.getInstance().getDisplayLanguageCode());
        memberMap.put("network", GamebaseSystemInfo.getInstance().getNetworkName());
        memberMap.put("sdkVersion", GamebaseSystemInfo.getInstance().getSDKVersion());
        memberMap.put("storeCode", GamebaseSystemInfo.getInstance().getStoreCode());
        memberMap.put("telecom", GamebaseSystemInfo.getInstance().getNetworkOperatorName());
        memberMap.put("usimCountryCode", GamebaseSystemInfo.getInstance().getCountryCodeOfUSIM());
        memberMap.put("uuid", GamebaseSystemInfo.getInstance().getGuestUUID());

        return memberMap;
    }

    /**
     * All fields are read before the null checks, so a null configuration or credential fails with
     * NullPointerException on the first getter.
     */
    static Map<String, Object> getIdPInfo(@NonNull AuthProviderConfiguration authProviderConfiguration,
                                          @NonNull AuthCredential authCredential) {
        String idPCode = authProviderConfiguration.getProviderName();
        String clientId = authProviderConfiguration.getClientId();
        String clientSecret = authProviderConfiguration.getClientSecret();

        String accessToken = authCredential.getAccessToken();
        String accessTokenSecret = authCredential.getAccessTokenSecret();
        String authorizationCode = authCredential.getAuthorizationCode();

        Map<String, Object> extraParamsMap = authProviderConfiguration.getExtraParams();

        // Only idPCode and clientId are required; the remaining fields are optional.
        Preconditions.checkNotNull(idPCode, "providerName");
        Preconditions.checkNotNull(clientId, "clientId");

        Map<String, Object> idPInfoMap = new HashMap<>();
        idPInfoMap.put("idPCode", idPCode);
        idPInfoMap.put("clientId", clientId);

        // TextUtils.isEmpty is true for null and "", so blank optional values are left out rather
        // than sent empty. For example, clientId "c1", accessToken "t", empty secret and code, and
        // no extra params give {idPCode, clientId:"c1", accessToken:"t"}.
        if (!TextUtils.isEmpty(clientSecret)) {
            idPInfoMap.put("clientSecret", clientSecret);
        }

        if (!TextUtils.isEmpty(accessToken)) {
            idPInfoMap.put("accessToken", accessToken);
        }

        if (!TextUtils.isEmpty(accessTokenSecret)) {
            idPInfoMap.put("accessTokenSecret", accessTokenSecret);
        }

        if (!TextUtils.isEmpty(authorizationCode)) {
            idPInfoMap.put("authorizationCode", authorizationCode);
        }

        // Extra params are nested under one extraParams key, not merged flat; the one-entry map
        // plus putAll has the same effect as a single put.
        if (extraParamsMap != null) {
            Map<String, Object> extraParamsInMap = new HashMap<>();
            extraParamsInMap.put("extraParams", extraParamsMap);
            idPInfoMap.putAll(extraParamsInMap);
        }

        return idPInfoMap;
    }

    /**
     * Both values are required and go in flat, under idPCode and accessToken.
     */
    static Map<String, Object> getTokenParams(@NonNull String idPCode, @NonNull String accessToken) {
        Preconditions.checkNotNull(idPCode, "providerName");
        Preconditions.checkNotNull(accessToken, "accessToken");

        Map<String, Object> tokenParams = new HashMap<>();
        tokenParams.put("idPCode", idPCode);
        tokenParams.put("accessToken", accessToken);
        return tokenParams;
    }

    /**
     * Adds the caller's map under extraParams only when it is non-null; an empty map is still
     * sent.
     */
    static Map<String, Object> getTokenParamsWithExtra(@NonNull String idPCode, @NonNull String accessToken, @Nullable Map<String, Object> extraParams) {
        Map<String, Object> tokenParams = getTokenParams(idPCode, accessToken);
        if (extraParams != null) {
            Map<String, Object> extraParamsInMap = new HashMap<>();
            extraParamsInMap.put("extraParams", extraParams);
            tokenParams.putAll(extraParamsInMap);
        }
        return tokenParams;
    }
}
