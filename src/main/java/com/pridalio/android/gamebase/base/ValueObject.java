package com.pridalio.android.gamebase.base;

import android.support.annotation.NonNull;

/**
 * Base of the data classes that travel as JSON: Gson writes and reads their fields.
 */
public class ValueObject {

    public String toJsonString() {
        return JsonUtil.toJson(this);
    }

    public static <T> T fromJson(@NonNull String json, Class<T> classOfT) {
        return JsonUtil.fromJson(json, classOfT);
    }

    @Override
    public String toString() {
        return toJsonString();
    }
}
