/*
 * Immutable description of an HTTP request, assembled through a fluent Builder. The setters fill
 * the builder, build checks that a URL and a non-empty method are present, and the private
 * constructor copies the builder's fields. The request is then read back through the HttpRequest
 * getters.
 */
package com.pridalio.android.http;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pridalio.android.util.Validate;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class DefaultHttpRequest implements HttpRequest {

    public static class Builder {

        private URL url;
        private String method;
        private Map<String, String> headers;
        private String body;
        /**
         * Both timeouts default to 5000 when no setter is called, and the setters store any int
         * unchanged.
         */
        private int readTimeout = 5000;
        private int connectTimeout = 5000;

        private Builder() {
        }

        @NonNull
        public Builder addHeader(@NonNull String key, @NonNull String value) {
            // The map is created on the first header, so getHeaders returns null when none were
            // added; a repeated key keeps only the last value.
            if (headers == null) {
                headers = new HashMap<>();
            }
            headers.put(key, value);
            return this;
        }

        @NonNull
        public DefaultHttpRequest build() {
            Validate.notNull(url, "Url cannot be null.");
            Validate.notNullOrEmpty(method, "Method cannot be null or empty.");

            return new DefaultHttpRequest(this);
        }

        @NonNull
        public Builder setBody(@NonNull String body) {
            this.body = body;
            return this;
        }

        @NonNull
        public Builder setConnectTimeout(int connectTimeout) {
            this.connectTimeout = connectTimeout;
            return this;
        }

        @NonNull
        public Builder setMethod(@NonNull String method) {
            this.method = method;
            return this;
        }

        @NonNull
        public Builder setReadTimeout(int readTimeout) {
            this.readTimeout = readTimeout;
            return this;
        }

        @NonNull
        public Builder setUrl(@NonNull String url) throws MalformedURLException {
            // The URL constructor throws MalformedURLException for an unparsable string before the
            // builder's url changes.
            this.url = new URL(url);
            return this;
        }

        @NonNull
        public Builder setUrl(@NonNull URL url) {
            this.url = url;
            return this;
        }
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    private URL url;
    private String method;
    private int readTimeout;
    private int connectTimeout;
    private Map<String, String> headers;
    private String body;

    private DefaultHttpRequest(@NonNull Builder builder) {
        url = builder.url;
        method = builder.method;
        readTimeout = builder.readTimeout;
        connectTimeout = builder.connectTimeout;
        // The request stores the builder's map reference, not a copy.
        headers = builder.headers;
        body = builder.body;
    }

    @Override
    @Nullable
    public String getBody() {
        // Stays null unless setBody was called on the builder.
        return body;
    }

    @Override
    public int getConnectTimeout() {
        return connectTimeout;
    }

    @Override
    @Nullable
    public Map<String, String> getHeaders() {
        return headers;
    }

    @Override
    @NonNull
    public String getMethod() {
        return method;
    }

    @Override
    public int getReadTimeout() {
        return readTimeout;
    }

    @Override
    @NonNull
    public URL getUrl() {
        return url;
    }
}
