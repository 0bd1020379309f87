/*
 * Mutable holder for an HTTP response's status code, status message and body, filled through
 * setters and read back through the HttpResponse interface.
 */
package com.pridalio.android.http;

import android.support.annotation.Nullable;

public class DefaultHttpResponse implements HttpResponse {

    private int code;
    private String message;
    private String body;

    @Override
    @Nullable
    public String getBody() {
        return body;
    }

    @Override
    public int getCode() {
        return code;
    }

    @Override
    @Nullable
    public String getMessage() {
        return message;
    }

    @Override
    public boolean isSuccessful() {
        // Only exactly 200 counts as success: 201 or 204 give false, as does the default code 0
        // before setCode runs.
        return code == 200;
    }

    @Override
    public void setBody(String body) {
        this.body = body;
    }

    @Override
    public void setCode(int code) {
        this.code = code;
    }

    @Override
    public void setMessage(@Nullable String message) {
        this.message = message;
    }
}
