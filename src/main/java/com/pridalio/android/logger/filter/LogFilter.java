package com.pridalio.android.logger.filter;

import android.support.annotation.IntDef;
import android.support.annotation.NonNull;

import com.pridalio.android.logger.LogData;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 *  로그를 필터링하기 위한 추상 클래스<br/>
 *  각각 다른 조건으로 로그를 필터링하는 개별 필터들은 이 클래스 상속
 */
public abstract class LogFilter {
    
    /**
     *  로그 필터 결과를 나타내는 상수<br/>
     *  {@link #ACCEPT} : 필터에 걸리지 않아 로그 처리<br/>
     *  {@link #DENY} : 필터에 걸려 로그 처리하지 않음<br/>
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({
            // SOURCE retention means only lint checks that a filter result is one of these two
            // values. At run time any int passes.
            ACCEPT,
            DENY
    })
    public @interface FilterResult {}
    
    // 디버깅용 태그 (ex. LogLevelFilter / DuplicateLogFilter / LogTypeFilter 등)
    private final String    name;
    // 필터 활성화 여부 (TRUE : 필터 사용 / FALSE : 필터 사용하지 않음)
    private boolean         enabled;
    
    /** 로그 필터에 걸리지 않아 로그를 처리해도 된다는 것을 의미 */
    public static final int ACCEPT  = 0;
    /** 로그 필터에 걸려 로그를 처리하지 않아야 함을 의미 */
    public static final int DENY    = 1;
    
    /**
     * LogFilter 생성자
     * @param name                  이 LogFilter의 이름
     * @param enabled               생성시 필터 기능 활성화 여부
     */
    public LogFilter(@NonNull final String name
            , final boolean enabled) {
        this.name       = name;
        // This class never reads the flag itself. Each subclass checks isEnabled() in filter() and
        // returns ACCEPT when disabled.
        this.enabled    = enabled;
    }
    
    /**
     * 로그 전송여부를 판단하기 위해 로그를 필터링한다.
     * @param logData             필터링할 로그 데이터
     * @return 로그를 필터에 걸렀으면 DENY를 반환하고 그렇지 않으면 ACCEPT 반환
     */
    public abstract @FilterResult int filter(@NonNull final LogData logData);
    
    /**
     * 이 필터의 이름(=디버깅 태그, ex. LogLevelFilter / DuplicateLogFilter / LogTypeFilter 등)을
     * 가져온다.
     * @return 필터 이름 반환
     */
    @NonNull
    public String getName() {
        return name;
    }
    
    /**
     * 현재 필터 기능 활성화 여부를 가져온다.
     * @return 활성화 되어 있으면 TRUE 반환 / 비활성화 되어 있으면 FALSE 반환
     */
    public boolean isEnabled() {
        return enabled;
    }
    
    /**
     * 필터 기능을 활성화시키거나 비활성화시킨다.
     * @param enabled             필터 기능 활성화/비활성화 플래그 (TRUE : 활성화 / FALSE : 비활성화)
     */
    public void setEnabled(final boolean enabled) {
        // Takes effect on the next filter() call. Nothing else is reset, so DuplicateLogFilter
        // keeps its recorded entries while disabled.
        this.enabled = enabled;
    }
}
