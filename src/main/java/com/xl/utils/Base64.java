package com.xl.utils;

public class Base64 {
    /** Standard Base64 without line breaks. */
    public static String encodeBytes(byte[] source) {
        return android.util.Base64.encodeToString(source, android.util.Base64.NO_WRAP);
    }
}
