package com.xl.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Values kept across starts, in the shared preferences file of the given name.
 */
public class ShareData {
    private final SharedPreferences prefs;

    public ShareData(Context context, String prefName) {
        prefs = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
    }

    public void SetShareData(String key, String value) {
        prefs.edit().putString(key, value).commit();
    }

    /** Null when nothing was saved under the key. */
    public String GetShareData(String key) {
        return prefs.getString(key, null);
    }
}
