/*
 * Extends LogEntry with crash-specific data. The constructor first builds the shared entry (type,
 * level, message, user fields, transaction id) and then adds the dump, style and symbolication
 * method as extra fields. Outside the package, construction goes through Builder.build(), which
 * checks the required values. Subclasses in the package, such as CrashLog, call the constructor
 * directly.
 */
package com.pridalio.android.crash;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pridalio.android.logger.LogEntry;
import com.pridalio.android.logger.LogLevel;
import com.pridalio.android.util.Validate;

import java.util.Map;

/**
 * Android SDK의 공통적인 Crash 발송 구조를 담당하는 클래스
 */
public class ExceptionLog extends LogEntry {
    /**
     * Fixed markers stored under SymMethod and CrashStyle; CrashLog supplies both for every crash.
     */
    static final String SYMBOL_PROGUARD = "proguard";
    static final String STYLE_ANDROID_JAVA = "android-java";

    /**
     * Package-private, so only code in this package can skip the checks in Builder.build().
     */
    ExceptionLog(@NonNull Builder builder) {
        super(newBuilder()
                      .setLogType(builder.logType)
                      .setLogLevel(builder.logLevel)
                      .setLogMessage(builder.logMessage)
                      .setUserFields(builder.userFields)
                      .setTransactionId(builder.transactionId)
                      .build());

        putField("dmpData", builder.dumpData);
        putField("CrashStyle", builder.style);
        putField("SymMethod", builder.symbol);
    }

    /**
     * Stores the id under SessionID and can be called after construction, which is how CrashLog
     * adds its session id.
     */
    public void setSessionId(@Nullable String sessionId) {
        putField("SessionID", sessionId);
    }

    public static final class Builder {
        private String logType;
        private LogLevel logLevel;
        private String logMessage;
        private String style;
        private String symbol;
        private String dumpData;
        private String transactionId;
        private Map<String, Object> userFields;

        @NonNull
        public ExceptionLog build() {
            // transactionId and userFields are not checked, so either may be left unset; every
            // other field must be set, and the strings must also be non-empty.
            Validate.notNullOrEmpty(logType, "Log type cannot be null or empty.");
            Validate.notNull(logLevel, "Log level cannot be null.");
            Validate.notNullOrEmpty(logMessage, "Log message cannot be null or empty.");
            Validate.notNullOrEmpty(style, "Style cannot be null or empty.");
            Validate.notNullOrEmpty(symbol, "Symbol cannot be null or empty.");
            Validate.notNullOrEmpty(dumpData, "Dump data cannot be null or empty.");

            return new ExceptionLog(this);
        }

        @NonNull
        public Builder setLogType(@NonNull String logType) {
            this.logType = logType;
            return this;
        }

        @NonNull
        public Builder setLogLevel(@NonNull LogLevel logLevel) {
            this.logLevel = logLevel;
            return this;
        }

        @NonNull
        public Builder setLogMessage(@NonNull String logMessage) {
            this.logMessage = logMessage;
            return this;
        }

        @NonNull
        public Builder setStyle(@NonNull String style) {
            this.style = style;
            return this;
        }

        @NonNull
        public Builder setSymbol(@NonNull String symbol) {
            this.symbol = symbol;
            return this;
        }

        @NonNull
        public Builder setDumpData(@NonNull String dumpData) {
            this.dumpData = dumpData;
            return this;
        }

        @NonNull
        public Builder setTransactionId(@NonNull String transactionId) {
            this.transactionId = transactionId;
            return this;
        }

        /**
         * Named setUserField in the singular, unlike CrashLog.Builder's setUserFields, but it
         * takes the whole map; null is allowed.
         */
        @NonNull
        public Builder setUserField(@Nullable Map<String, Object> userFields) {
            this.userFields = userFields;
            return this;
        }
    }
}
