/*
 * Holds the Twitter plugin's version string as one compile-time constant.
 */
package com.pridalio.android.gamebase.auth.twitter;

/**
 * Twitter plugin version.
 */

public class TwitterAuthVersion
{
    public static final String VERSION = "2.6.2";
}
