package com.pridalio.android.gamebase.base;

/**
 * Makes an instance of a class named at run time, so optional modules are found only when present.
 */
public final class ReflectionUtil {

    private ReflectionUtil() {
    }

    public static Object newInstance(String className) throws ReflectiveOperationException {
        return Class.forName(className).getDeclaredConstructor().newInstance();
    }
}
