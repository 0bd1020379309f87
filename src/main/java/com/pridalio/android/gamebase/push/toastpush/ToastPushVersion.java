/*
 * Holds the version string of the push module.
 */
package com.pridalio.android.gamebase.push.toastpush;

public class ToastPushVersion {
    public static final String VERSION = "2.6.2";
}
