package com.pridalio.android.logger;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pridalio.android.util.Json;
import com.pridalio.android.util.Validate;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 작성된 사용자 로그를 정의하는 클래스입니다.
 * Builder를 이용해 로그 데이터를 추가해야 합니다.
 * 
 */
public class LogEntry {

    /**
     * 로그 데이터를 셋업하기 위한 Builder 클래스입니다.
     * 
     */
    public static final class Builder {
        /**
         * Defaults are type NORMAL, level NONE, an empty message and a random UUID drawn once per
         * builder. Every entry built from the same builder shares that transaction id unless it is
         * set.
         */
        private String logType = "NORMAL";
        private LogLevel logLevel = LogLevel.NONE;
        private String logMessage = "";
        private Map<String, Object> userFieldMap = null;
        private String transactionId = UUID.randomUUID().toString();

        
        /**
         * {@link Builder}를 생성하는 생성자입니다.
         */
        private Builder() {
        }
        
        /**
         * {@code LogEntry} 객체를 생성합니다.
         * 
         * @return 생성된 {@code LogEntry} 객체
         */
        public LogEntry build() {
            Validate.notNullOrEmpty(this.logType, "Log type cannot be null or empty.");
            Validate.notNull(this.logLevel, "Log level cannot be null.");
            Validate.notNull(this.logMessage, "Log message cannot be null.");
            Validate.notNullOrEmpty(this.transactionId, "Log transaction id cannot be null or empty.");

            return new LogEntry(this);
        }
        
        /**
         * 로그 레벨을 지정합니다.
         * {@link LogLevel}중 하나를 지정할 수 있습니다.
         * 
         * @param logLevel 지정할 로그 레벨
         * @return Builder instance
         */
        public Builder setLogLevel(LogLevel logLevel) {
            // The setters ignore null, and the type and id setters also ignore empty strings,
            // keeping the previous value. The checks in build therefore fail only if a default is
            // changed.
            if (logLevel != null) {
                this.logLevel = logLevel;
            }
            return this;
        }

        /**
         * 로그 메시지를 지정합니다.
         * 빈 값으로 지정 가능하지만 {@code null}로 지정할 수 없습니다.
         * 
         * @param logMessage 지정할 로그 메시지
         * @return Builder instance
         */
        public Builder setLogMessage(String logMessage) {
            if (logMessage != null) {
                this.logMessage = logMessage;
            }
            return this;
        }

        /**
         * 로그 타입을 지정합니다.
         * 
         * @param logType 로그 타입
         * @return Builder instance
         */
        public Builder setLogType(String logType) {
            if (logType != null && !logType.isEmpty()) {
                this.logType = logType;
            }
            return this;
        }

        /**
         * 사용자 로그의 트랜젝션 아이디를 지정합니다.
         * 트랜젝션 아이디는 기본적으로 UUID 값이 지정되어 있습니다.
         * 
         * @param transactionId 사용자 로그의 트랜젝션 아이디
         * @return Builder instance
         */
        public Builder setTransactionId(String transactionId) {
            if (transactionId != null && !transactionId.isEmpty()) {
                this.transactionId = transactionId;
            }
            return this;
        }

        /**
         *  사용자 데이터를 지정합니다.
         * 
         * @param key 사용자 데이터 키
         * @param value 사용자 데이터 값
         * @return Builder instance
         */
        public Builder setUserField(String key, Object value) {
            // A null key or value is dropped. The map is created only on the first real field, so
            // an entry with no user fields keeps a null map.
            if (key != null && value != null) {
                if (this.userFieldMap == null) {
                    this.userFieldMap = new HashMap<String, Object>();
                }

                this.userFieldMap.put(key, value);
            }
            return this;
        }

        /**
         * 사용자 데이터를 셋업합니다.
         * 
         * @param extraMap 사용자가 추가한 데이터
         * @return Builder instance
         */
        public Builder setUserFields(Map<String, Object> extraMap) {
            if (extraMap != null && !extraMap.isEmpty()) {
                if (this.userFieldMap == null) {
                    this.userFieldMap = new HashMap<String, Object>();
                }

                // putAll replaces existing keys, so the later call wins for a shared key.
                this.userFieldMap.putAll(extraMap);
            }
            return this;
        }

    }


    @NonNull
    private final Map<String, Object> entryMap;

    /** 사용자가 추가한 데이터 */
    @Nullable
    private Map<String, Object> userFieldMap;

    /**
     * Builder로 파라미터를 설정한 {@code LogEntry} 객체를 생성합니다.
     *
     * @param builder Builder 객체
     */
    private LogEntry(@NonNull Builder builder) {
        // The getters read these exact keys back, so a renamed key must be renamed in its getter
        // too.
        entryMap = new HashMap<String, Object>();

        entryMap.put("logType", builder.logType);
        // The level is stored by name and turned back into an instance by LogLevel.valueOf in
        // getLogLevel.
        entryMap.put("logLevel", builder.logLevel.name());
        entryMap.put("body", builder.logMessage);
        
        // The time is taken when the entry is built, not when the builder is created. It is stored
        // boxed as a Long, which getCreateTime casts back.
        final long currentTime = System.currentTimeMillis();
        entryMap.put("createTime", currentTime);
        entryMap.put("transactionID", builder.transactionId);
        // The builder's map is copied, so adding user fields to the builder after build does not
        // change this entry.
        if (builder.userFieldMap != null) {
            userFieldMap = new HashMap<String, Object>(builder.userFieldMap);
        }
    }

    /**
     * 다른 {@code LogEntry} 객체로 {@code LogEntry} 객체를 생성합니다.
     * 
     * @param otherEntry 복사할 대상이 되는 다른 {@code LogEntry} 객체
     */
    protected LogEntry(@NonNull LogEntry otherEntry) {
        // Both maps are copied shallowly, so the stored values themselves stay shared with the
        // other entry.
        this.entryMap = new HashMap<String, Object>(otherEntry.entryMap);
        if (otherEntry.userFieldMap != null) {
            this.userFieldMap = new HashMap<String, Object>(otherEntry.userFieldMap);
        }
    }


    /**
     * {@link LogEntry}를 생성하는 데 사용되는 {@link Builder} 객체를 반환합니다.
     * 
     * @return {@code null}이 아닌 {@link Builder} 객체
     */
    public static Builder newBuilder() {
        return new Builder();
    }


    /**
     * Get LogEntry created time
     * 
     * @return LogEntry created time
     */
    public long getCreateTime() {
        // The unboxing throws if putField removed createTime or replaced it with something that is
        // not a Long.
        long createTime = (Long)entryMap.get("createTime");
        return createTime;
    }

    /**
     * Get log level
     * 
     * @return Log level
     */
    @NonNull
    public LogLevel getLogLevel() {
        String logLevelName = (String)entryMap.get("logLevel");
        // valueOf throws IllegalArgumentException if the stored name is not a registered level.
        return LogLevel.valueOf(logLevelName);
    }

    /**
     * Get log message
     * 
     * @return Log message
     */
    @Nullable
    public String getLogMessage() {
        return (String)entryMap.get("body");
    }

    /**
     * Get log type
     * 
     * @return Log type
     */
    @Nullable
    public String getLogType() {
        return (String)entryMap.get("logType");
    }

    /**
     * Get transaction id
     * 
     * @return Transaction id
     */
    @Nullable
    public String getTransactionId() {
        return (String)entryMap.get("transactionID");
    }

    /**
     * Return the user field value that is identified by the key.
     * 
     * @param key 지정한 key
     * @return Value instance or {@code null}
     */
    @Nullable
    public Object getUserField(String key) {
        Object extra = null;

        if (userFieldMap != null && key != null) {
            extra = userFieldMap.get(key);
        }

        return extra;
    }

    /**
     * Return all of user field map.
     * 
     * @return user field map or {@code null}
     */
    @Nullable
    public Map<String, Object> getUserFields() {
        // Returns the live map, so changes by the caller change this entry.
        return userFieldMap;
    }

    /**
     * Add user field value instance.
     * 
     * @param key Key
     * @param value Value instance
     */
    public void setUserField(String key, Object value) {
        if (key != null && value != null) {
            if (userFieldMap == null) {
                userFieldMap = new HashMap<String, Object>();
            }

            userFieldMap.put(key, value);
        }
    }

    /**
     * Add user field from map.
     * 
     * @param extraMap Map of user field
     */
    public void setUserFields(Map<String, Object> extraMap) {
        if (extraMap != null && !extraMap.isEmpty()) {
            if (userFieldMap == null) {
                userFieldMap = new HashMap<String, Object>();
            }

            userFieldMap.putAll(extraMap);
        }
    }

    /**
     * Returns a string representation of the object.
     * 
     * @return A string representation of the object.
     */
    @Override
    public String toString() {
        String logEntryString;

        try {
            JSONObject jsonObject = null;
            
            if (userFieldMap != null) {
                Json extraJson = new Json(userFieldMap);
                jsonObject = extraJson.toJsonObject();
            }
            
            // putOpt skips a null value, so "userFields" is absent when no user field was set. The
            // output is indented by two spaces.
            logEntryString = new JSONObject(entryMap).putOpt("userFields", jsonObject).toString(2);
        } catch (JSONException ignored) {
            ignored.printStackTrace();
            // On a JSON failure the stack trace is printed and the default Object string is
            // returned.
            logEntryString = super.toString();
        }

        return logEntryString;

    }

    Object getField(@NonNull String key) {
        return entryMap.get(key);
    }

    /**
     * Returns the internal map itself, not a copy.
     */
    Map<String, Object> getFields() {
        return entryMap;
    }

    /**
     * Can overwrite the standard keys that the getters read, including createTime and logLevel.
     */
    protected void putField(@NonNull String key, @Nullable Object value) {
        entryMap.put(key, value);
    }

}
