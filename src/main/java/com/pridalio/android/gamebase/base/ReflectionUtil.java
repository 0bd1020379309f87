package com.pridalio.android.gamebase.base;

/**
 * Creates the adapters that are found by class name.
 */
public class ReflectionUtil {
    /**
     * Creates an instance of the named class with its no-argument constructor.
     */
    public static Object newInstance(String className) throws ReflectiveOperationException {
        return Class.forName(className).getDeclaredConstructor().newInstance();
    }
}
