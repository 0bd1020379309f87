/*
 * Stores strings in a private SharedPreferences file. Each key is stored as the Base64 of its
 * SHA-256 hash, and each value is AES-CBC encrypted. The AES key is the SHA-256 of the package
 * name, ANDROID_ID and file name, so the same three must recur for values to be read back.
 * putString stores a random IV followed by the ciphertext, Base64 encoded, and getString splits
 * that layout apart again.
 */
package com.pridalio.android.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * SharedPreferences whose keys are stored hashed and whose values are stored encrypted (AES, with
 * a key made from the app and the device).
 */
public class SecurePreferences {

    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    private static final int IV_LENGTH = 16;

    private final SharedPreferences preferences;
    private final SecretKeySpec key;

    public SecurePreferences(@NonNull Context context, @NonNull String name) {
        this.preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // The 32-byte digest serves directly as a 256-bit AES key; a different ANDROID_ID or file
        // name gives a different key for the same stored entries.
        byte[] seed = sha256(context.getPackageName() + ":" + androidId + ":" + name);
        this.key = new SecretKeySpec(seed, "AES");
    }

    @Nullable
    public String getString(@NonNull String key, @Nullable String defValue) {
        String stored = preferences.getString(hashKey(key), null);
        if (stored == null) {
            return defValue;
        }
        try {
            byte[] data = Base64.decode(stored, Base64.NO_WRAP);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            // The first IV_LENGTH bytes of the decoded data are the IV and the rest is ciphertext,
            // matching the layout putString writes.
            cipher.init(Cipher.DECRYPT_MODE, this.key, new IvParameterSpec(data, 0, IV_LENGTH));
            byte[] plain = cipher.doFinal(data, IV_LENGTH, data.length - IV_LENGTH);
            return new String(plain, StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            return defValue;
        }
    }

    public void putString(@NonNull String key, @Nullable String value) {
        // Storing null is the same as removing the entry.
        if (value == null) {
            remove(key);
            return;
        }
        try {
            byte[] iv = new byte[IV_LENGTH];
            // A fresh IV on each write makes equal values stored twice look different.
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, this.key, new IvParameterSpec(iv));
            byte[] encrypted = cipher.doFinal(value.getBytes(StandardCharsets.UTF_8));
            // Example: "abc" is 3 bytes, padded to 16 bytes of ciphertext; with the 16-byte IV
            // that is 32 bytes, or 44 Base64 characters.
            byte[] data = new byte[IV_LENGTH + encrypted.length];
            System.arraycopy(iv, 0, data, 0, IV_LENGTH);
            System.arraycopy(encrypted, 0, data, IV_LENGTH, encrypted.length);
            preferences.edit().putString(hashKey(key), Base64.encodeToString(data, Base64.NO_WRAP)).apply();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    public void remove(@NonNull String key) {
        preferences.edit().remove(hashKey(key)).apply();
    }

    /**
     * The same key always maps to the same entry, but stored names cannot be turned back into the
     * original keys.
     */
    private static String hashKey(String key) {
        return Base64.encodeToString(sha256(key), Base64.NO_WRAP);
    }

    private static byte[] sha256(String text) {
        try {
            return MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
