/*
 * Holds the version string of the in-app purchase module.
 */
package com.pridalio.android.gamebase.purchase.toastiap;

public class ToastIapVersion {
    public static final String VERSION = "2.6.2";
}
