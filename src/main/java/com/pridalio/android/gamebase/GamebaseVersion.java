package com.pridalio.android.gamebase;

/**
 * The version of TC Gamebase SDK for Android.
 *
 **/
public class GamebaseVersion {
    /**
     * The version string.
     */
    public static final String VERSION = "2.6.2";
}
