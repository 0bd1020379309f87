package com.pridalio.android.gamebase.auth.data;

import com.pridalio.android.gamebase.base.ValueObject;

/**
 * One IdP mapped to the member ("member.authList" in the login response).
 */
public final class AuthMappingInfo extends ValueObject {
    private String idPCode;
    private String userId;

    public String getIdPCode() {
        return idPCode;
    }

    public String getUserId() {
        return userId;
    }
}
