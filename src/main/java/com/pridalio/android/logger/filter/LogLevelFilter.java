package com.pridalio.android.logger.filter;

import android.support.annotation.NonNull;

import com.pridalio.android.logger.LogData;
import com.pridalio.android.logger.LogLevel;

/**
 * LogLevelFilter 클래스
 *
 */
public class LogLevelFilter extends LogFilter {
    private static final String     NAME                = "LogLevelFilter";
    /**
     * Threshold used when only the enabled flag is given. setLevel can replace it later.
     */
    private static final LogLevel   DEFAULT_LEVEL       = LogLevel.DEBUG;
    
    @NonNull
    private LogLevel level;
    
    /**
     * LogLevelFilter 생성자
     * @param enabled               LogLevelFilter의 활성화 플래그 (TRUE : 활성화 / FALSE : 비활성화)
     */
    public LogLevelFilter(final boolean enabled) {
        this( NAME, DEFAULT_LEVEL, enabled );
    }
    
    /**
     * LogLevelFilter 생성자
     * @param level               초기 로그 레벨 설정 값
     * @param enabled               LogLevelFilter의 활성화 플래그 (TRUE : 활성화 / FALSE : 비활성화)
     */
    LogLevelFilter(@NonNull final LogLevel level
            , final boolean enabled) {
        this(NAME, level, enabled);
    }
    
    /**
     * LogLevelFilter 생성자
     * @param name                  LogLevelFilter의 이름 (디버깅 용도 (ex. LogLevelFilter))
     * @param level               초기 로그 레벨 설정 값
     * @param enabled               LogLevelFilter의 활성화 플래그 (TRUE : 활성화 / FALSE : 비활성화)
     */
    LogLevelFilter(@NonNull final String name
            , @NonNull final LogLevel level
            , final boolean enabled) {
        super(name, enabled);
        this.level = level;
    }
    
    /**
     * 주어진 로그 데이터의 로그 레벨이 설정된 로그 레벨의 우선순위보다 낮으면 로그를 필터링 한다.
     * @param logData             필터링할 로그 데이터
     * @return 로그 레벨이 설정된 로그 레벨의 우선순위보다 낮으면 필터에 걸렀다는 DENY를 반환하고
     * 그렇지 않으면 ACCEPT 를 반환
     */
    @Override
    public @FilterResult int filter(@NonNull final LogData logData) {
        final LogLevel  logLevel    = logData.getLevel();
        
        // A log without a level is always accepted, even when the filter is enabled. Otherwise a
        // disabled filter accepts everything, and an enabled one denies levels of lower priority
        // than the configured one.
        return ( null != logLevel && this.isEnabled() && logLevel.isLessPriorityThan(this.level) ) ? DENY : ACCEPT;
    }
    
    /**
     * 로그 데이터를 필터러 하기 위한 로그 레벨을 가져온다.
     * @return 로그 레벨 반환
     */
    @NonNull
    LogLevel getLevel() {
        return level;
    }
    
    /**
     * 로그 데이터를 필터러 하기 위한 로그 레벨을 설정한다.
     * @param level               설정할 로그 레벨
     */
    public void setLevel(@NonNull final LogLevel level) {
        this.level = level;
    }
}
