/*
 * Argument guards: each check throws an unchecked exception when it fails and otherwise returns
 * the value it was given, so a caller can check and assign in one expression.
 */
package com.pridalio.android.gamebase.base;

import android.text.TextUtils;

/**
 * Argument checks: each throws when its condition fails, naming the value in the message.
 */
public final class Preconditions {

    private Preconditions() {
    }

    public static <T> T checkNotNull(T reference, String name) {
        if (reference == null) {
            throw new NullPointerException(name + " is null.");
        }
        return reference;
    }

    public static String checkNotEmpty(String value, String name) {
        if (TextUtils.isEmpty(value)) {
            throw new IllegalArgumentException(name + " is null or empty.");
        }
        return value;
    }

    /**
     * Same test and same message as checkNotEmpty.
     */
    public static String checkRequired(String value, String name) {
        return checkNotEmpty(value, name);
    }

    /**
     * The message is used as given.
     */
    public static String checkNotNullOrEmpty(String value, String message) {
        // Unlike checkNotEmpty, no name is added to the message; null and "" both fail.
        if (TextUtils.isEmpty(value)) {
            throw new IllegalArgumentException(message);
        }
        return value;
    }

    /**
     * Throws IllegalStateException when the flag is true, and the message starts with target's
     * toString.
     */
    public static void checkNotInitialized(Object target, boolean initialized) {
        if (initialized) {
            throw new IllegalStateException(target + " is already initialized.");
        }
    }
}
