package com.pridalio.android.gamebase.auth.transfer.data;

/**
 * How a transfer account is renewed: the server makes the new values (AUTO) or the user gives them
 * (MANUAL).
 */
public enum RenewalModeType {
    AUTO,
    MANUAL
}
