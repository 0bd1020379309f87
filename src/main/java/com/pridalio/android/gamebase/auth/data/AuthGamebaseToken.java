package com.pridalio.android.gamebase.auth.data;

import com.pridalio.android.gamebase.base.ValueObject;

/**
 * The gamebase part of a login result ("token" in the login response). GamebaseAuth stores it as
 * JSON and reads it back for the last-provider login.
 */
public final class AuthGamebaseToken extends ValueObject {
    String accessToken;
    String accessTokenSecret;

    public AuthGamebaseToken() {
    }
}
