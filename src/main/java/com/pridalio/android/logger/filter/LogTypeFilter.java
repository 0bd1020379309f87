package com.pridalio.android.logger.filter;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pridalio.android.logger.LogData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * LogTypeFilter 클래스
 *
 */
public class LogTypeFilter extends LogFilter {
    private static final String NAME = "LogTypeFilter";
    
    /**
     * Copy-on-write set. Iteration in filter() sees a snapshot, so types may change while logs are
     * being filtered. Duplicate types collapse to one.
     */
    private final Set<String>   types   = new CopyOnWriteArraySet<>();
    
    /**
     * LogTypeFilter 생성자
     * @param enabled               LogTypeFilter를 활성화 할 것인지에 대한 플래그 값
     *                              (TRUE : 활성화 / FALSE : 비활성화)
     */
    public LogTypeFilter(final boolean enabled) {
        // The cast selects the String overload. A null type leaves the set empty, so the filter
        // accepts every log until types are set.
        this(NAME, (String) null, enabled);
    }
    
    public LogTypeFilter(@NonNull final String name, @Nullable final List<String> typeList, final boolean enabled) {
        super(name, enabled);
        if (null != typeList) {
            this.types.addAll(typeList);
        }
    }

    /**
     * LogTypeFilter 생성자
     * @param type                  로그 타입
     * @param enabled               LogTypeFilter를 활성화 할 것인지에 대한 플래그 값
     *                              (TRUE : 활성화 / FALSE : 비활성화)
     */
    LogTypeFilter(@NonNull final String type, final boolean enabled) {
        this(NAME, type, enabled);
    }
    
    /**
     * LogTypeFilter 생성자
     * @param types                 로그 타입
     * @param enabled               LogTypeFilter를 활성화 할 것인지에 대한 플래그 값
     *                              (TRUE : 활성화 / FALSE : 비활성화)
     */
    LogTypeFilter(@NonNull final List<String> types, final boolean enabled) {
        this(NAME, types, enabled);
    }
    
    /**
     * LogTypeFilter 생성자
     * @param name                  LogTypeFilter의 이름 (디버깅 용도 (ex. LogTypeFilter))
     * @param type                  로그 타입
     * @param enabled               LogTypeFilter를 활성화 할 것인지에 대한 플래그 값
     *                              (TRUE : 활성화 / FALSE : 비활성화)
     */
    LogTypeFilter(@NonNull final String name, @Nullable final String type, final boolean enabled) {
        this(name, null == type ? null : Collections.singletonList(type), enabled);
    }
    
    /**
     * 로그 타입을 설정한다.
     * @param logType               설정할 로그 타입 (null : 필터 기능 사용 안함 / not null : 각각의 로그에 대해 설정된 로그 타입과 주어진 로그 타입을 비교하여 필터링 한다.)
     */
    private void setType(final @Nullable String logType) {
        setTypes(null == logType ? null : Collections.singletonList(logType));
    }
    
    /**
     * 주어진 로그 데이터의 로그 타입이 설정된 로그 타입 중 하나와 일치하면 로그를 필터링 한다.
     * @param logData             필터링할 로그 데이터
     * @return 로그 타입이 설정된 로그 타입과 일치하면 필터에 걸렀다는 DENY를 반환하고
     * 그렇지 않으면 ACCEPT 를 반환
     */
    @Override
    public @FilterResult int filter(@NonNull final LogData logData) {
        if (!isEnabled()) {
            return ACCEPT; // To accept all types
        }
        
        // Listed types are blocked. An empty set accepts everything, and a log with a null type
        // never matches.
        for (final String type : this.types) {
            if (type.equals(logData.getType())) {
                return DENY; // Match exactly
            }
        }
        
        return ACCEPT; // Not match any type
    }
    
    /**
     * 설정된 로그 타입을 가져온다.
     * @return 설정된 전체 로그 타입의 List 반환.
     */
    @Nullable
    List<String> getTypes() {
        // Returns null rather than an empty list. Otherwise returns a copy, so callers cannot
        // change the set through it.
        return this.types.isEmpty() ? null : new ArrayList<>(this.types);
    }
    
    /**
     * 로그 타입을 추가한다.
     * @param logType               추가할 로그 타입
     */
    void addType(@NonNull final String logType) {
        this.types.add(logType);
    }

    /**
     * 로그 타입을 설정한다.
     * @param logTypes              설정할 로그 타입
     */
    public void setTypes(@Nullable final List<String> logTypes) {
        // Null or an empty list clears every type. This turns blocking off without disabling the
        // filter.
        if (!this.types.isEmpty()) {
            this.types.clear();
        }
        if (null != logTypes) {
            this.types.addAll(logTypes);
        }
    }
    
    /**
     * 로그 타입을 삭제한다.
     * @param types                 삭제할 로그 타입
     */
    void removeType(@NonNull final String types) {
        this.types.remove(types);
    }
    
    /**
     * 로그 타입을 List로 추가한다.
     * @param types                 추가할 로그 타입 (null 값 허용하지 않음)
     * @exception NullPointerException    지정된 로그 타입들이 null 인 경우 발생
     */
    void addTypes(@NonNull final List<String> types) {
        this.types.addAll(types);
    }
}
