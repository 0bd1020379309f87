package com.pridalio.android.gamebase.base;

import android.text.TextUtils;

import com.pridalio.android.gamebase.base.log.Logger;

/**
 * Looks at a value a request is about to send. An empty one is only logged: the request still goes
 * out, and the server's answer decides.
 */
public final class ParameterValidator {

    private ParameterValidator() {
    }

    public static boolean validate(String value, String name) {
        if (TextUtils.isEmpty(value)) {
            Logger.w("ParameterValidator", name + " is null or empty.");
            return false;
        }
        return true;
    }
}
