/*
 * Read-only holder for stability settings (use flags, app key and its version, log level, init
 * failure count), exposed through getters only. Numbers and flags default to 0 and false; the
 * strings stay null until assigned, despite their @NonNull annotations.
 */
package com.pridalio.android.gamebase.launching.data;

import android.support.annotation.NonNull;

import com.pridalio.android.gamebase.base.ValueObject;

public class LaunchingStability extends ValueObject {

    boolean useFlag;
    boolean useFlagSpecificUser;
    long appKeyVersion;
    String appKey;
    String logLevel;
    long initFailCount;

    @NonNull
    public String getAppKey() {
        return appKey;
    }

    public long getAppKeyVersion() {
        return appKeyVersion;
    }

    public long getInitFailCount() {
        return initFailCount;
    }

    @NonNull
    public String getLogLevel() {
        return logLevel;
    }

    public boolean isUseFlag() {
        return useFlag;
    }

    public boolean isUseFlagSpecificUser() {
        return useFlagSpecificUser;
    }
}
