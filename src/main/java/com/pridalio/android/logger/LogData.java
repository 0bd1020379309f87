package com.pridalio.android.logger;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * One log as it is stored and sent: the entry's fields and the common fields as plain keys, the
 * user fields as a map under {@link #KEY_USER_FIELDS} (the log collector merges it in at the top
 * level). Only strings, numbers, booleans and maps of them are kept, so it stays serializable.
 */
public class LogData extends HashMap<String, Object> {

    private static final long serialVersionUID = 3471822105219337418L;

    static final String KEY_USER_FIELDS = "_userFields";

    LogData(@NonNull LogEntry entry,
            @NonNull Map<String, Object> commonFields,
            @Nullable Map<String, Object> userFields) {
        for (Map.Entry<String, Object> field : commonFields.entrySet()) {
            put(field.getKey(), storable(field.getValue()));
        }
        for (Map.Entry<String, Object> field : entry.getFields().entrySet()) {
            put(field.getKey(), storable(field.getValue()));
        }
        HashMap<String, Object> fields = new HashMap<>();
        if (userFields != null) {
            for (Map.Entry<String, Object> field : userFields.entrySet()) {
                fields.put(field.getKey(), storable(field.getValue()));
            }
        }
        if (entry.getUserFields() != null) {
            for (Map.Entry<String, Object> field : entry.getUserFields().entrySet()) {
                fields.put(field.getKey(), storable(field.getValue()));
            }
        }
        if (!fields.isEmpty()) {
            put(KEY_USER_FIELDS, fields);
        }
    }

    private static Object storable(Object value) {
        if (value == null || value instanceof String || value instanceof Number || value instanceof Boolean) {
            return value;
        }
        if (value instanceof Map) {
            HashMap<String, Object> map = new HashMap<>();
            for (Map.Entry<?, ?> field : ((Map<?, ?>) value).entrySet()) {
                map.put(String.valueOf(field.getKey()), storable(field.getValue()));
            }
            return map;
        }
        return String.valueOf(value);
    }

    public String getType() {
        return (String) get("logType");
    }

    @Nullable
    public LogLevel getLevel() {
        Object level = get("logLevel");
        return level instanceof String ? LogLevel.toLevel((String) level, null) : null;
    }

    public String getMessage() {
        return (String) get("body");
    }

    public long getTime() {
        Object time = get("createTime");
        return time instanceof Long ? (Long) time : 0L;
    }

    /**
     * Rebuilds the entry this log was made from (for the listener, after a reload).
     */
    @NonNull
    @SuppressWarnings("unchecked")
    LogEntry toLogEntry() {
        Map<String, Object> userFields = (Map<String, Object>) get(KEY_USER_FIELDS);
        LogEntry entry = LogEntry.newBuilder()
                .setLogType(getType())
                .setLogLevel(getLevel())
                .setLogMessage(getMessage())
                .setTransactionId((String) get("transactionID"))
                .setUserFields(userFields)
                .build();
        for (Map.Entry<String, Object> field : entrySet()) {
            if (!KEY_USER_FIELDS.equals(field.getKey())) {
                entry.getFields().put(field.getKey(), field.getValue());
            }
        }
        return entry;
    }
}
