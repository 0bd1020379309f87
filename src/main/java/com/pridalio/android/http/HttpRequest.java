package com.pridalio.android.http;

import java.net.URL;
import java.util.Map;

/**
 * An HTTP request sent by {@link HttpClient}.
 */
public interface HttpRequest {

    URL getUrl();

    String getMethod();

    Map<String, String> getHeaders();

    String getBody();

    int getConnectTimeout();

    int getReadTimeout();
}
