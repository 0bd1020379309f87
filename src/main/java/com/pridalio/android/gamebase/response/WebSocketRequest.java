package com.pridalio.android.gamebase.response;

import java.util.UUID;

/**
 * One request over the gateway socket. Its transaction id, unique per request, pairs it with the
 * server's answer; a failed send may be retried up to maxRetry times.
 */
public abstract class WebSocketRequest {
    private final String transactionId = UUID.randomUUID().toString();
    private final int maxRetry;
    private int retryCount;

    protected WebSocketRequest(int maxRetry) {
        this.maxRetry = maxRetry;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public boolean canRetry() {
        return retryCount < maxRetry;
    }

    public void increaseRetryCount() {
        retryCount++;
    }

    public int getRetryCount() {
        return retryCount;
    }

    /** The text frame sent for this request. */
    public abstract String toJsonString();
}
