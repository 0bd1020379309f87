/*
 * Stand-in for androidx.work (work-runtime, served only as an AAR), not part of the product:
 * the network a work request needs.
 */
package androidx.work;

public enum NetworkType {
    NOT_REQUIRED,
    CONNECTED
}
