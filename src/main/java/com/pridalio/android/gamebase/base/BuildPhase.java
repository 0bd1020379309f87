/*
 * Holds the three build phase names and checks a phase string against them. isValidPhase matches
 * exactly against this class's public String fields, read by reflection, while the isX checks
 * ignore case.
 */
package com.pridalio.android.gamebase.base;

/**
 * BuildPhase<br>
 * <p>
 * Description: This class provides utility methods for checking the build phase.
 */
public final class BuildPhase {
    public static final String ALPHA = "alpha";
    public static final String BETA = "beta";
    public static final String REAL = "real";

    /**
     * Case-sensitive because containsValue uses List.contains: "Alpha" fails here although
     * isAlpha("Alpha") is true.
     */
    public static boolean isValidPhase(String phase) {
        return Utility.containsValue(BuildPhase.class.getName(), phase);
    }

    /**
     * phase must not be null, since equalsIgnoreCase is called on it.
     */
    public static boolean isAlpha(String phase) {
        return phase.equalsIgnoreCase(ALPHA) ? true : false;
    }

    public static boolean isBeta(String phase) {
        return phase.equalsIgnoreCase(BETA) ? true : false;
    }

    public static boolean isReal(String phase) {
        return phase.equalsIgnoreCase(REAL) ? true : false;
    }
}
