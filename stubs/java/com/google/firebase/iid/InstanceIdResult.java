/*
 * Stand-in for Firebase's InstanceIdResult (com.google.firebase:firebase-iid, an AAR from Google's
 * repository), not part of the product.
 */
package com.google.firebase.iid;

public interface InstanceIdResult {
    String getToken();
}
