/*
 * Stand-in for Firebase's FirebaseInstanceId (com.google.firebase:firebase-iid, an AAR from Google's
 * repository), not part of the product. No Firebase backend is reached here: the token is made on
 * this device and kept until deleteInstanceId(). setUnavailable(true) makes the token requests
 * fail, as they do on a device without Play services.
 */
package com.google.firebase.iid;

import com.google.android.gms.tasks.Task;

import java.io.IOException;
import java.util.UUID;

public class FirebaseInstanceId {
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    private String token;
    private boolean unavailable;

    private FirebaseInstanceId() {
    }

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public synchronized Task<InstanceIdResult> getInstanceId() {
        if (unavailable) {
            return Task.forException(new IOException("SERVICE_NOT_AVAILABLE"));
        }
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "") + ":" + UUID.randomUUID();
        }
        final String currentToken = token;
        return Task.<InstanceIdResult>forResult(new InstanceIdResult() {
            @Override
            public String getToken() {
                return currentToken;
            }
        });
    }

    /** Drops the token; the next getInstanceId() makes a new one. */
    public synchronized void deleteInstanceId() {
        token = null;
    }

    /** Stand-in switch: while set, token requests fail as without Play services. */
    public synchronized void setUnavailable(boolean unavailable) {
        this.unavailable = unavailable;
    }
}
