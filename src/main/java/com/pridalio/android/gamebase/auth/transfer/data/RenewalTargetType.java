package com.pridalio.android.gamebase.auth.transfer.data;

/**
 * Which part of a transfer account is renewed.
 */
public enum RenewalTargetType {
    ID,
    PASSWORD,
    ID_PASSWORD
}
