package com.pridalio.android.http;

/**
 * An HTTP response filled by {@link HttpClient}.
 */
public interface HttpResponse {

    int getCode();

    String getMessage();

    String getBody();

    boolean isSuccessful();

    void setCode(int code);

    void setMessage(String message);

    void setBody(String body);
}
