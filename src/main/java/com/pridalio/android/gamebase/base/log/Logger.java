package com.pridalio.android.gamebase.base.log;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Iterator;

/**
 * 로그를 출력하기 위한 프록시 클래스
 */
public class Logger {
    
    /**
     * Global threshold passed to each Loggable. The default WARN hides VERBOSE, DEBUG and INFO
     * output.
     */
    private static int sLevel = Logger.WARN;
    
    private static HashMap<String, Loggable> sLogs;
    
    /**
     * These values equal the android.util.Log priorities. LogCatLoggable hands the level straight
     * to Log.println, so they must stay aligned.
     */
    public static final int VERBOSE = 2;

    public static final int DEBUG = 3;

    public static final int INFO = 4;

    public static final int WARN = 5;

    public static final int ERROR = 6;

    public static final int ASSERT = 7;

    public static final String LOGCAT = "LogCat";
    
    static {
        sLogs = new HashMap<String, Loggable>();
        
        // Logcat output is on by default. removeLoggable(LOGCAT) turns it off.
        addLoggable(LOGCAT, new LogCatLoggable());
    }

    /**
     * 현재 로그레벨을 반환
     */
    public static int getLogLevel() {
        return sLevel;
    }

    /**
     * 로그의 레벨을 지정
     * @param level 설정할 로그레벨
     */
    public static void setLogLevel(final int level) {
        sLevel = level;
    }

    /**
     * 특정한 Tag와 Message, 그리고 출력할 Log의 level을 따로 넘겨주는 메서드
     * 
     * @param level 출력할  log level
     * @param tag output될 메시지의 tag
     * @param message output될 메시지 내용
     */
    public static void println(final int level, final String tag, final String message) {
        println(level, tag, message, null);
    }

    /**
     * 로그를 처리할 객체 목록에 새로운 객체를 추가한다.
     * 
     * @param id 추가할 객체의 식별자
     * @param loggable 로그를 처리할 객체
     */
    public static void addLoggable(final String id, final Loggable loggable) {
        // Registering an existing id replaces the earlier Loggable.
        sLogs.put(id, loggable);
    }

    /**
     * 저장된 목록에서 Loggable 객체를 제거한다.
     * 
     * @param id 제거할 객체의 식별자
     * @return 정상적으로 제거되었다면 객체를 반환하고 그렇지 않다면 null을 반환한다.
     */
    public static Loggable removeLoggable(final String id) {
        return sLogs.remove(id);
    }

    /**
     * 등록된 Loggable 객체에 고유한 메시지 접두사(prefix)를 설정한다.
     * 
     * @param id 접두사를 설정할 Loggable의 ID
     * @param prefix 설정할 접두사
     */
    public static void setMessagePrefix(final String id, final String prefix) {
        // Unknown ids are ignored.
        if (sLogs.containsKey(id)) {
            Loggable log = sLogs.get(id);
    
            if (log != null) {
                log.setMessagePrefix(prefix);
            }
        }
    }

    /**
     * 전달받은 메시지와 관련 정보를 모든 활성화된 Loggable 로 전달
     * 
     * @param level 로그 레벨
     * @param tag 태그 
     * @param message 로그 메시지
     * @param throwable 에러 객체
     */
    public static void println(final int level, final String tag, final String message, final Throwable throwable) {
        // HashMap order is unspecified, so loggables receive a message in no fixed order.
        Iterator<String> keys = sLogs.keySet().iterator();

        do {
            if (!keys.hasNext()) {
                break;
            }
            
            String key = keys.next();
            Loggable loggable = sLogs.get(key);
            
            if (loggable == null) {
                continue;
            }
            
            // Each Loggable applies its own rule to the global level and this message's level.
            if (loggable.isLoggable(sLevel, level)) {
                String prefix = loggable.getMessagePrefix();
                if (!TextUtils.isEmpty(prefix)) {
                    // Produces "[prefix] message". A null message becomes "[prefix] null" through
                    // string concatenation.
                    loggable.println(level, tag, "[" + prefix + "] " + message, throwable);
                } else {
                    loggable.println(level, tag, message, throwable);
                }
            }       
        } while (true);
    }

    /**
     * Debug Level 로그를 전달한다.
     * 
     * @param tag 태그
     * @param message 로그 메시지
     */
    public static void d(final String tag, final String message) {
        d(tag, message, null);
    }

    /**
     * Debug Level 로그를 전달한다.
     *
     * @param tag 태그
     * @param message 로그 메시지
     * @param throwable 에러 객체
     */
    public static void d(final String tag, final String message, final Throwable throwable) {
        println(DEBUG, tag, message, throwable);
    }

    /**
     * Error Level 로그를 전달한다.
     *
     * @param tag 태그
     * @param message 로그 메시지
     */
    public static void e(final String tag, final String message) {
        e(tag, message, null);
    }

    /**
     * Error Level 로그를 전달한다.
     *
     * @param tag 태그
     * @param message 로그 메시지
     * @param throwable 에러 객체
     */
    public static void e(final String tag, final String message, final Throwable throwable) {
        println(ERROR, tag, message, throwable);
    }

    /**
     * Info Level 로그를 전달한다.
     *
     * @param tag 태그
     * @param message 로그 메시지
     */
    public static void i(final String tag, final String message) {
        i(tag, message, null);
    }

    /**
     * Info Level 로그를 전달한다.
     *
     * @param tag 태그
     * @param message 로그 메시지
     * @param throwable 에러 객체
     */
    public static void i(final String tag, final String message, final Throwable throwable) {
        println(INFO, tag, message, throwable);
    }

    /**
     * Verbose Level 로그를 전달한다.
     *
     * @param tag 태그
     * @param message 로그 메시지
     */
    public static void v(final String tag, final String message) {
        v(tag, message, null);
    }

    /**
     * Verbose Level 로그를 전달한다.
     *
     * @param tag 태그
     * @param message 로그 메시지
     * @param throwable 에러 객체
     */
    public static void v(final String tag, final String message, final Throwable throwable) {
        println(VERBOSE, tag, message, throwable);
    }

    /**
     * Warning Level 로그를 전달한다.
     *
     * @param tag 태그
     * @param message 로그 메시지
     */
    public static void w(final String tag, final String message) {
        w(tag, message, null);
    }

    /**
     * Warning Level 로그를 전달한다.
     *
     * @param tag 태그
     * @param throwable 에러 객체
     */
    public static void w(final String tag, final Throwable throwable) {
        // The message is null, so LogCatLoggable prints only the stack trace.
        w(tag, null, throwable);
    }

    /**
     * Warning Level 로그를 전달한다.
     *
     * @param tag 태그
     * @param message 로그 메시지
     * @param throwable 에러 객체
     */
    public static void w(final String tag, final String message, final Throwable throwable) {
        println(WARN, tag, message, throwable);
    }

    /**
     * Wtf Level 로그를 전달한다.
     *
     * @param tag 태그
     * @param message 로그 메시지
     */
    public static void wtf(final String tag, final String message) {
        wtf(tag, message, null);
    }

    /**
     * Wtf Level 로그를 전달한다.
     *
     * @param tag 태그
     * @param message 로그 메시지
     * @param throwable 에러 객체
     */
    public static void wtf(final String tag, final String message, final Throwable throwable) {
        // Logs at ASSERT through the normal path. Log.wtf is never called.
        println(ASSERT, tag, message, throwable);
    }

    /**
     * Wtf Level 로그를 전달한다.
     *
     * @param tag 태그
     * @param throwable 에러 객체
     */
    public static void wtf(final String tag, final Throwable throwable) {
        wtf(tag, null, throwable);
    }

}
