package com.pridalio.android.devicelog;

import android.support.annotation.NonNull;

/**
 * The optional fields of the app details log; their names are the optional-policy names.
 */
public enum LogField {
    APP_DETAIL("appDetail"),
    USER_ID("userId"),
    SDK_VERSION("sdkVersion");

    private final String name;

    LogField(@NonNull String name) {
        this.name = name;
    }

    @NonNull
    public String getName() {
        return name;
    }
}
