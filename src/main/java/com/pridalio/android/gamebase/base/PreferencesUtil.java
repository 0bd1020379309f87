/*
 * Wraps one process-wide SharedPreferences file behind static getters and setters, with forms that
 * store ints and strings encrypted through EncryptUtil and maps or JSON objects as JSON text.
 * initialize must run first: it creates the single instance and keys EncryptUtil with the package
 * name, and the other static methods throw IllegalStateException until then. Writes use apply, so
 * they are visible in memory at once and reach disk asynchronously.
 */
package com.pridalio.android.gamebase.base;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.Nullable;

import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class PreferencesUtil {
    /**
     * Written only inside the synchronized initialize blocks and read under the same lock in
     * requireInstance.
     */
    private static PreferencesUtil instance;

    private final SharedPreferences preferences;

    /**
     * Public, but the static methods use only the instance created by initialize, so an object
     * built here is a separate handle.
     */
    public PreferencesUtil(Context context, String prefsName) {
        preferences = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
    }

    private static PreferencesUtil requireInstance() {
        synchronized (PreferencesUtil.class) {
            if (instance == null) {
                throw new IllegalStateException(PreferencesUtil.class.getSimpleName() + " is not initialized, call initialize(..) method first.");
            }
            return instance;
        }
    }

    private SharedPreferences getPreferences() {
        return preferences;
    }

    /**
     * The context parameter is not used; the file cleared is the one chosen at initialize.
     */
    public static void clearAll(Context context) {
        final PreferencesUtil instance = requireInstance();
        SharedPreferences.Editor editor = instance.getPreferences().edit();

        editor.clear();
        editor.apply();
    }

    public static boolean contains(String key) {
        return requireInstance().getPreferences().contains(key);
    }

    public static Map<String,?> getAll() {
        return requireInstance().getPreferences().getAll();
    }

    public static boolean getBoolean(String key, boolean defaultValue) {
        return requireInstance().getPreferences().getBoolean(key, defaultValue);
    }

    public static int getEncryptedInt(String key, @Nullable int defaultValue) {
        final PreferencesUtil instance = requireInstance();
        // A missing key yields the default as plain digits, which decrypt cannot split, so it
        // returns null and parseInt throws. Example: default 5, key absent: "5", decrypt gives
        // null, NumberFormatException, returns 5.
        final String value = instance.getPreferences().getString(key, String.valueOf(defaultValue));

        try {
            return Integer.parseInt(EncryptUtil.decrypt(value));
        } catch (Exception e) {
            // falls back to defaultValue
        }
        return defaultValue;
    }

    @Nullable
    public static String getEncryptedString(String key, @Nullable String defaultValue) {
        final PreferencesUtil instance = requireInstance();
        // The default passes through decrypt like a stored value; an absent key with a null
        // default gives null.
        return EncryptUtil.decrypt(instance.getPreferences().getString(key, defaultValue));
    }

    public static float getFloat(String key, float defaultValue) {
        return requireInstance().getPreferences().getFloat(key, defaultValue);
    }

    public static int getInt(String key, int defaultValue) {
        return requireInstance().getPreferences().getInt(key, defaultValue);
    }

    @Nullable
    public static JSONObject getJsonObject(String key) throws JSONException {
        final String value = getString(key, null);
        return value != null ? new JSONObject(value) : null;
    }

    public static long getLong(String key, long defaultValue) {
        return requireInstance().getPreferences().getLong(key, defaultValue);
    }

    @Nullable
    public static Map<String, Object> getMap(String key) throws JSONException {
        final JSONObject json = getJsonObject(key);
        // Uses the deprecated converter, so JSON nulls come back as JSONObject.NULL rather than
        // null.
        return json != null ? JsonUtil.jsonObjectToMap(json) : null;
    }

    @Nullable
    public static String getString(String key, @Nullable String defaultValue) {
        return requireInstance().getPreferences().getString(key, defaultValue);
    }

    @Nullable
    public static Set<String> getStringSet(String key, @Nullable Set<String> defaultValues) {
        return requireInstance().getPreferences().getStringSet(key, defaultValues);
    }

    public static void initialize(Context context) {
        // Only the first call creates the instance; later calls, even from another Context, change
        // nothing. EncryptUtil is keyed with the package name here, so encrypted values decrypt
        // only under the same package.
        synchronized (PreferencesUtil.class) {
            if (instance == null) {
                instance = new PreferencesUtil(context, "com.pridalio.gamebase");
                EncryptUtil.initialize(context);
            }
        }
    }

    public static void initialize(Context context, String prefsName) {
        synchronized (PreferencesUtil.class) {
            // Same one-time rule as initialize(Context); a different prefsName passed after the
            // first call is ignored.
            if (instance == null) {
                instance = new PreferencesUtil(context, prefsName);
                EncryptUtil.initialize(context);
            }
        }
    }

    public static void putBoolean(String key, boolean value) {
        final PreferencesUtil instance = requireInstance();

        final SharedPreferences.Editor editor = instance.getPreferences().edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    public static void putEncryptedInt(String key, @Nullable int value) {
        // Stores the encrypted decimal text; if encrypt returns null, putString gets null, which
        // SharedPreferences treats as removing the key.
        putString(key, EncryptUtil.encrypt(String.valueOf(value)));
    }

    public static void putEncryptedString(String key, @Nullable String value) {
        // A null or empty value encrypts to null, so the key is removed rather than set.
        putString(key, EncryptUtil.encrypt(value));
    }

    public static void putFloat(String key, float value) {
        final PreferencesUtil instance = requireInstance();

        final SharedPreferences.Editor editor = instance.getPreferences().edit();
        editor.putFloat(key, value);
        editor.apply();
    }

    public static void putInt(String key, int value) {
        final PreferencesUtil instance = requireInstance();

        final SharedPreferences.Editor editor = instance.getPreferences().edit();
        editor.putInt(key, value);
        editor.apply();
    }

    public static void putJsonObject(String key, JSONObject json) {
        putString(key, json.toString());
    }

    public static void putLong(String key, long value) {
        final PreferencesUtil instance = requireInstance();

        final SharedPreferences.Editor editor = instance.getPreferences().edit();
        editor.putLong(key, value);
        editor.apply();
    }

    public static void putMap(String key, Map<String, Object> value) throws JSONException {
        // Null map values are dropped on the way to JSON, and a null map throws.
        putString(key, JsonUtil.jsonStringFromMap(value));
    }

    public static void putString(String key, @Nullable String value) {
        final PreferencesUtil instance = requireInstance();

        final SharedPreferences.Editor editor = instance.getPreferences().edit();
        editor.putString(key, value);
        editor.apply();
    }

    /**
     * As in clearAll, context is ignored; the key is removed from the file chosen at initialize.
     */
    public static void remove(Context context, String key) {
        final PreferencesUtil instance = requireInstance();
        final SharedPreferences.Editor editor = instance.getPreferences().edit();

        editor.remove(key);
        editor.apply();
    }
}
