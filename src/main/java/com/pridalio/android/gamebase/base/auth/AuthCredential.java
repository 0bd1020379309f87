/*
 * Wraps a sign-in credential in a string-keyed map under provider_name, access_token,
 * access_token_secret and authorization_code. The two public field constructors both go through
 * the private one, which lowercases the provider name and stores null for fields it was not given.
 * The map constructor keeps the caller's own map, so later changes on either side are shared. Each
 * getter casts its entry to String.
 */
package com.pridalio.android.gamebase.base.auth;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.HashMap;
import java.util.Map;

/**
 * This class encapsulates a credential that can be used to sign in with a given AuthProvider.
 */
public class AuthCredential {

    private final Map<String, Object> values;

    public AuthCredential(@NonNull String providerName,
                          @NonNull String accessToken) {
        // The single token is stored as the authorization code, so access_token and
        // access_token_secret stay null here.
        this(providerName, null, null, accessToken);
    }

    public AuthCredential(@NonNull String providerName,
                          @NonNull String oAccessToken,
                          @Nullable String oAccessTokenSecret) {
        this(providerName, oAccessToken, oAccessTokenSecret, null);
    }

    private AuthCredential(@NonNull String providerName,
                          @Nullable String oAccessToken,
                          @Nullable String oAccessTokenSecret,
                          @Nullable String authorizationCode) {
        values = new HashMap<>();

        values.put("provider_name", providerName.toLowerCase());
        values.put("access_token", oAccessToken);
        values.put("access_token_secret", oAccessTokenSecret);
        values.put("authorization_code", authorizationCode);
    }

    public AuthCredential(@NonNull Map<String, Object> values) {
        // provider_name 은 제약사항을 체크 하지 않는다.
        if (values.get("provider_name") != null) {
            // Lowercases in place, which also changes the map the caller passed in.
            values.put("provider_name", ((String) values.get("provider_name")).toLowerCase());
        }

        this.values = values;
    }

    public String getProviderName() {
        // Throws NullPointerException if provider_name is missing, which only the map constructor
        // allows.
        return ((String) values.get("provider_name")).toLowerCase();
    }

    public String getAccessToken() {
        return (String) values.get("access_token");
    }

    public String getAccessTokenSecret() {
        return (String) values.get("access_token_secret");
    }

    /**
     * authorization code 를 반환한다.
     */
    public String getAuthorizationCode() {
        return (String) values.get("authorization_code");
    }

    @Override
    public String toString() {
        return values.toString();
    }

}
