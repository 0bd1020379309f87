package com.pridalio.android.push.audit;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.pridalio.android.logger.LogLevel;
import com.pridalio.android.ttba.AuditLogger;

import java.util.HashMap;
import java.util.Map;

/**
 * A audit logger
 */
public final class PushAuditLogger {
    /**
     * Every audit entry from this class is filed under this one tag.
     */
    private static final String AUDIT_TAG = "toast-push";

    /**
     * Only static helpers; never instantiated.
     */
    private PushAuditLogger() {
    }

    /**
     * Log an audit message
     *
     * @param context   context
     * @param level     log level
     * @param action    action
     * @param pushType  push type
     * @param userId    user id
     * @param token     token
     * @param message   message
     * @param throwable throwable
     * @param errorInfo error information
     */
    public static void log(@NonNull Context context,
                           @NonNull LogLevel level,
                           @NonNull String action,
                           @Nullable String pushType,
                           @Nullable String userId,
                           @Nullable String token,
                           @NonNull String message,
                           @Nullable Throwable throwable,
                           @Nullable Map<String, Object> errorInfo) {
        // A new map is built per call, so the caller's errorInfo map is only read. Later puts
        // replace earlier ones with the same key: because errorInfo is merged again after "action"
        // and "userID", an errorInfo entry with either key overrides those values.
        Map<String, Object> info = new HashMap<>();
        // pushType is dropped when null or empty, but token and userId are dropped only when null,
        // so an empty token or user id is still recorded as "".
        if (!TextUtils.isEmpty(pushType)) {
            info.put("pushType", pushType);
        }
        if (token != null) {
            info.put("token", token);
        }
        if (errorInfo != null) {
            info.putAll(errorInfo);
        }
        if (throwable != null) {
            // Log.getStackTraceString returns "" for a null throwable and for UnknownHostException
            // chains. toString() keeps the exception's name in the entry in those cases.
            String stackTrace = Log.getStackTraceString(throwable);
            if (TextUtils.isEmpty(stackTrace)) {
                stackTrace = throwable.toString();
            }
            info.put("throwable", stackTrace);
        }
        info.put("action", action);
        if (userId != null) {
            // The key is spelled "userID", unlike the camelCase keys around it; readers of the
            // audit data must match this spelling.
            info.put("userID", userId);
        }
        if (errorInfo != null) {
            info.putAll(errorInfo);
        }
        // A logger is created from the context on each call; level and message are passed through
        // unchanged.
        AuditLogger.createLogger(context)
                .log(AUDIT_TAG, level, message, info);
    }

    /**
     * Log an audit error message
     *
     * @param context   context
     * @param action    action
     * @param pushType  push type
     * @param userId    user id
     * @param token     token
     * @param message   message
     * @param throwable throwable
     */
    public static void logError(@NonNull Context context,
                                @NonNull String action,
                                @Nullable String pushType,
                                @Nullable String userId,
                                @Nullable String token,
                                @NonNull String message,
                                @Nullable Throwable throwable) {
        log(context, LogLevel.ERROR, action, pushType, userId, token, message, throwable, null);
    }

    /**
     * Log an audit error message
     *
     * @param context   context
     * @param action    action
     * @param message   message
     * @param throwable throwable
     */
    public static void logError(@NonNull Context context,
                                @NonNull String action,
                                @NonNull String message,
                                @Nullable Throwable throwable) {
        // For failures that happen before a push type, user or token is known; those keys are
        // simply absent.
        logError(context, action, null, null, null, message, throwable);
    }

    /**
     * Log an audit error message
     *
     * @param context   context
     * @param action    action
     * @param message   message
     * @param errorInfo error information
     */
    public static void logError(@NonNull Context context,
                                @NonNull String action,
                                @NonNull String message,
                                @Nullable Map<String, Object> errorInfo) {
        // No throwable here, so only the errorInfo keys and "action" describe the failure.
        log(context, LogLevel.ERROR, action, null, null, null, message, null, errorInfo);
    }

    /**
     * Log an audit error message
     *
     * @param context      context
     * @param action       action
     * @param message      message
     * @param requestUrl   request url
     * @param requestBody  request body
     * @param responseBody response body
     */
    public static void logErrorWithRequest(@NonNull Context context,
                                           @NonNull String action,
                                           @NonNull String message,
                                           @NonNull String requestUrl,
                                           @NonNull String requestBody,
                                           @Nullable String responseBody) {
        // Short form with no push type, user id, token or throwable.
        logErrorWithRequest(context, action, null, null, null, requestUrl, requestBody, responseBody, message, null);
    }

    /**
     * Log an audit error message
     *
     * @param context      context
     * @param action       action
     * @param pushType     push type
     * @param userId       user id
     * @param token        token
     * @param requestUrl   request url
     * @param requestBody  request body
     * @param responseBody response body
     * @param message      message
     * @param throwable    throwable
     */
    public static void logErrorWithRequest(@NonNull Context context,
                                           @NonNull String action,
                                           @Nullable String pushType,
                                           @Nullable String userId,
                                           @Nullable String token,
                                           @NonNull String requestUrl,
                                           @NonNull String requestBody,
                                           @Nullable String responseBody,
                                           @NonNull String message,
                                           @Nullable Throwable throwable) {
        // requestUrl and requestBody are always recorded. responseBody is left out only when null,
        // so an empty body still appears as "".
        Map<String, Object> errorInfo = new HashMap<>();
        errorInfo.put("requestUrl", requestUrl);
        errorInfo.put("requestBody", requestBody);
        if (responseBody != null) {
            errorInfo.put("responseBody", responseBody);
        }

        log(context, LogLevel.ERROR, action, pushType, userId, token, message, throwable, errorInfo);
    }

    /**
     * Log an audit info message of registration for old token
     *
     * @param context  context
     * @param action   action
     * @param pushType push type
     * @param userId   user id
     * @param token    a new token
     * @param oldToken a old token
     * @param message  message
     */
    public static void logWithOldToken(@NonNull Context context,
                                       @NonNull String action,
                                       @NonNull String pushType,
                                       @Nullable String userId,
                                       @Nullable String token,
                                       @NonNull String oldToken,
                                       @NonNull String message) {
        // Despite the name, this map is logged at INFO. It only carries the previous token next to
        // the new one under "token".
        Map<String, Object> errorInfo = new HashMap<>();
        errorInfo.put("oldToken", oldToken);

        log(context, LogLevel.INFO, action, pushType, userId, token, message, null, errorInfo);
    }
}
