/*
 * Assembles a fatal crash entry. The Builder collects a throwable, a session id, a transaction id
 * and optional user fields, and build() checks them. The private constructor then maps them onto
 * ExceptionLog with the Android-Java style and ProGuard symbol markers. The log type depends on
 * whether the crash happened in the active state, and only the active case demands a session id.
 */
package com.pridalio.android.crash;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Base64;

import com.pridalio.android.logger.LogLevel;
import com.pridalio.android.util.Validate;

import java.util.Map;

/**
 * Crash 객체를 생성하기 위한 클래스
 */
public class CrashLog extends ExceptionLog {

    /**
     * CrashLog의 인스턴스를 생성하기 위한 빌더 메소드
     * @param isActive Crash데이터 생성시 활성화에 상태
     */
    @NonNull
    public static Builder builder(@NonNull Context context, boolean isActive) {
        return new Builder(context, isActive);
    }

    @NonNull
    private static String logType(boolean active) {
        // For example, builder(context, false) yields the type CRASH_FROM_INACTIVATED_STATE.
        return  active ? "CRASH" : "CRASH_FROM_INACTIVATED_STATE";
    }

    private CrashLog(@NonNull Builder builder) {
        // The ExceptionLog.Builder is passed straight to the superclass constructor rather than
        // through its build(), so its own checks do not run; the checks in this class's build()
        // are the ones that apply.
        super(new ExceptionLog.Builder()
                      .setLogType(logType(builder.active))
                      .setLogLevel(LogLevel.FATAL)
                      .setLogMessage(builder.logMessage)
                      .setStyle(ExceptionLog.STYLE_ANDROID_JAVA)
                      .setSymbol(ExceptionLog.SYMBOL_PROGUARD)
                      .setDumpData(builder.dumpData)
                      .setTransactionId(builder.transactionId)
                      .setUserField(builder.userFields));

        // Set after the superclass has stored its fields; when inactive, sessionId may still be
        // null here.
        setSessionId(builder.sessionId);
    }

    public static final class Builder {
        private final Context context;
        private final boolean active;


        private Map<String, Object> userFields;
        private String dumpData;
        private String transactionId;
        private String logMessage;
        private String sessionId;

        private Builder(@NonNull Context context, boolean active) {
            this.context = context;
            this.active = active;
        }

        /**
         * Crash 로그의 SessionId를 지정한다.
         * @param sessionId string
         */
        @NonNull
        public Builder setSessionId(@Nullable String sessionId) {
            this.sessionId = sessionId;
            return this;
        }

        /**
         * 덤프 데이터와 로그 메시지를 만들 Throwable을 지정한다.
         */
        @NonNull
        public Builder setThrowable(@NonNull Throwable th) {
            // DeviceInfo2 UTF-8 encodes the device report plus stack trace, and the result is
            // Base64-encoded on a single line because NO_WRAP omits line breaks.
            dumpData = Base64.encodeToString(DeviceInfo2.getCrashDump(context, th), Base64.NO_WRAP);
            logMessage = th.toString();
            return this;
        }

        /**
         * Crash 관련 정보 중 임의 필드를 지정할 때 사용한다.
         * @return {@link com.pridalio.android.crash.CrashLog.Builder}
         */
        @NonNull
        public Builder setUserFields(@Nullable Map<String, Object> userFields) {
            this.userFields = userFields;
            return this;
        }

        /**
         * Crash 로그의 트랜잭션 아이디를 지정한다.
         * @return {@link com.pridalio.android.crash.CrashLog.Builder}
         */
        @NonNull
        public Builder setTransactionId(@NonNull String transactionId) {
            this.transactionId = transactionId;
            return this;
        }

        /**
         * 정의된 필드값을 기반으로 Crash 인스턴스를 생성한다.
         * @return {@link com.pridalio.android.crash.CrashLog}
         */
        @NonNull
        public CrashLog build() {
            // setThrowable must have been called first, because it is the only setter that fills
            // logMessage and dumpData.
            Validate.notNull(logMessage, "Log message cannot be null.");
            Validate.notNull(dumpData, "Dump data cannot be null.");
            if (active) {
                Validate.notNullOrEmpty(sessionId, "Session id cannot be null or empty.");
            }
            // Required in both states, so setTransactionId must be called with a non-empty value
            // before build.
            Validate.notNullOrEmpty(transactionId, "Transaction id cannot be null or empty.");

            return new CrashLog(this);
        }
    }
}
