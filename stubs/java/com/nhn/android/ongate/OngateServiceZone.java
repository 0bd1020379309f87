// Stand-in for the Ongate SDK (not obtainable), not part of the product: the service zones.
package com.nhn.android.ongate;

public enum OngateServiceZone {
    ALPHA,
    BETA,
    REAL
}
