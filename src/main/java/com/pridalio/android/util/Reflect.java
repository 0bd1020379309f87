/*
 * Loads a class by its fully qualified name through Class.forName.
 */
package com.pridalio.android.util;

public final class Reflect {

    private Reflect() {
    }

    public static Class<?> getClass(String className) throws ClassNotFoundException {
        return Class.forName(className);
    }
}
