/*
 * Carries one observer event (type, code, message, extra data string) from its producer to the
 * handler factory and handlers. A Builder collects the values and build() copies them into a new
 * instance.
 */
package com.pridalio.android.gamebase.observer;

import com.pridalio.android.gamebase.base.ValueObject;

public final class ObserverData extends ValueObject {
    public String type;
    public int code;
    public String message;
    public String extraData;

    private ObserverData() { }

    /**
     * Copies the builder's values at construction, so later builder setter calls do not change
     * this instance.
     */
    public ObserverData(Builder builder) {
        this.type = builder.type;
        this.code = builder.code;
        this.message = builder.message;
        this.extraData = builder.extraData;
    }

    /**
     * type is fixed in the constructor. code defaults to 0, and message and extraData default to
     * null when their setters are not called.
     */
    public static class Builder {
        private final String type;
        private int code;
        private String message;
        private String extraData;

        public Builder(String type) {
            this.type = type;
        }

        public Builder setCode(int code) {
            this.code = code;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setExtraData(String data) {
            this.extraData = data;
            return this;
        }

        public ObserverData build() {
            return new ObserverData(this);
        }
    }
}
