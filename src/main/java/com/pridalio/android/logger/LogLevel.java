package com.pridalio.android.logger;

import android.support.annotation.NonNull;

import com.pridalio.android.util.Validate;

import java.util.Collection;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * 로그 레벨을 정의하는 클래스입니다.
 * 
 */
public class LogLevel {

    // Level map
    private static final ConcurrentMap<String, LogLevel> levels = new ConcurrentHashMap<String, LogLevel>();

    /**
     * The level map is declared above these constants because each constructor registers itself in
     * it. Priorities run from DEBUG 0 to NONE 5.
     */
    public static final LogLevel DEBUG = new LogLevel("DEBUG", 0);
    public static final LogLevel INFO = new LogLevel("INFO", 1);
    public static final LogLevel WARN = new LogLevel("WARN", 2);
    public static final LogLevel ERROR = new LogLevel("ERROR", 3);
    public static final LogLevel FATAL = new LogLevel("FATAL", 4);
    public static final LogLevel NONE = new LogLevel("NONE", 5);


    private final String levelName;
    private final int priorityValue;

    /**
     * 로그 레벨을 생성합니다.
     * 
     * @param levelName Level name
     * @param priorityValue Level priority value
     */
    private LogLevel(@NonNull String levelName, int priorityValue) {
        Validate.notNullOrEmpty(levelName, "Name cannot be null or empty.");

        // A level needs a non-empty name and a priority of zero or more. A reused name throws, so
        // each name maps to one instance.
        if (priorityValue < 0) {
            throw new IllegalArgumentException("Priority must not be less than zero.");
        } else {
            this.levelName = levelName;
            this.priorityValue = priorityValue;

            if (LogLevel.levels.putIfAbsent(levelName, this) != null) {
                throw new IllegalStateException("Level " + levelName + " has already benn defined.");
            }
        }
    }

    @NonNull
    public static LogLevel toLevel(@NonNull String levelName, @NonNull LogLevel defaultLevel) {
        // The name is uppercased to match the registered names. An unknown name yields
        // defaultLevel here, while valueOf throws.
        LogLevel levelValue = levels.get(levelName.toUpperCase());
        return levelValue != null ? levelValue : defaultLevel;
    }

    /**
     * Thread safe Level lookup to return the LogLevel for a specified name.
     * 
     * @param levelName Level name
     * @return Level value
     */
    @NonNull
    public static LogLevel valueOf(@NonNull String levelName) {
        LogLevel levelValue = levels.get(levelName.toUpperCase());
        
        if (levelValue == null) {
            throw new IllegalArgumentException("Unknown level constant [" + levelName + "].");
        }
        
        return levelValue;
    }

    /**
     * Returns the log levels of the LogLevels as an Array.
     *
     * @return Array of log levels
     */
    public static LogLevel[] values() {
        // ConcurrentHashMap has no defined iteration order, so the array is not sorted by
        // priority.
        Collection<LogLevel> logLevels = levels.values();
        return logLevels.toArray(new LogLevel[logLevels.size()]);
    }

    /**
     * 주어진 객체와 동일 LogLevel 유무를 반환합니다.
     *
     * @param obj LogLevel compare object
     * @return {@code true} if Classname and level name are equals.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null || this.getClass() != obj.getClass()) {
            return false;
        } else if (this == obj) {
            return true;
        } else {
            final LogLevel level = (LogLevel)obj;
            // hashCode uses only the name, which stays consistent because equal levels always have
            // equal names.
            return this.levelName.equals(level.levelName) && this.priorityValue == level.priorityValue;
        }
    }

    @Override
    public int hashCode() {
        return this.levelName.hashCode();
    }

    /**
     * 주어진 LogLevel과 비교해서 현재 LogLevel이 우선 순위가 낮은지 여부를 반환합니다.
     * 우선순위 값이 높을수록 우선순위가 높고, {@link #NONE}이 우선순위가 가장 높습니다.
     *
     * @param level LogLevel to compare.
     * @return {@code true} if priority value is lower.
     */
    public boolean isLessPriorityThan(@NonNull LogLevel level) {
        // For example, DEBUG.isLessPriorityThan(WARN) is true since 0 < 2. For the same level,
        // this method and isMorePriorityThan both return false.
        return this.priorityValue < level.priorityValue;
    }

    /**
     * 주어진 LogLevel과 비교해서 현재 LogLevel이 우선 순위가 높은지 여부를 반환합니다.
     * 우선순위 값이 높을수록 우선순위가 높고, {@link #NONE}이 우선순위가 가장 높습니다.
     *
     * @param level LogLevel to compare.
     * @return {@code true} if priority value is upper.
     */
    public boolean isMorePriorityThan(@NonNull LogLevel level) {
        return this.priorityValue > level.priorityValue;
    }

    /**
     * Get the name of LogLevel.
     * 
     * @return LogLevel name
     */
    public String name() {
        return this.levelName;
    }


    /**
     * The priority value of LogLevel.
     * 
     * @return Priority value
     */
    public int priority() {
        return this.priorityValue;
    }

    /**
     * The name of LogLevel.
     * 
     * @return LogLevel name
     * @see #name()
     */
    @Override
    public String toString() {
        return this.name();
    }


}
