package com.pridalio.android.gamebase.auth.data;

import com.pridalio.android.gamebase.base.ValueObject;

/**
 * Ban details of a member ("ban" in the login response). csInfo and csUrl are filled from the
 * launching info by GamebaseAuth.
 */
public final class BanInfo extends ValueObject {
    public String userId;
    /** "TEMPORARY" or "PERMANENT" */
    public String banType;
    public long beginDate;
    public long endDate;
    public String message;
    public String csInfo;
    public String csUrl;

    public BanInfo() {
    }
}
