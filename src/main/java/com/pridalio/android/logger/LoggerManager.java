package com.pridalio.android.logger;

import android.content.Context;
import android.support.annotation.NonNull;

import java.net.MalformedURLException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 로거 인스턴스를 생성하고 관리하는 클래스입니다.
 * 
 */
public final class LoggerManager {
    private static final String TAG = "LoggerManager";

    /**
     * There is one logger per project key.
     */
    private final Map<String, Logger> loggers = new ConcurrentHashMap<String, Logger>();

    /**
     * Singleton 패턴 구현을 위한 생성자입니다.
     */
    private LoggerManager() {

    }
    
    /**
     * 싱글톤 인스턴스를 가져옵니다.
     *
     * @return 로거 매니저 인스턴스
     */
    public static LoggerManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * 로거 매니저에서 설정된 로거를 반환합니다.
     *
     * @param projectKey 로거 프로젝트 키
     * @return 설정된 로거 또는 {@code null}
     * @see #newLogger(Context, LoggerConfiguration)
     */
    @NonNull
    public Logger getLogger(@NonNull String projectKey) {
        synchronized (this) {
            return loggers.get(projectKey);
        }
    }

    /**
     * 로거 매니저에 설정된 로거의 유무를 반환합니다.
     * 
     * @param projectKey 로거 프로젝트 키
     * @return 설정된 로거의 유무
     */
    public boolean hasLogger(@NonNull String projectKey) {
        synchronized (this) {
            return loggers.containsKey(projectKey);
        }
    }

    /**
     * 새 로거를 생성하고 로거 매니저에 등록합니다.
     * 
     * @param context 애플리케이션 컨텍스트
     * @param configuration 로거 설정 구성 객체
     * @return 새 로거 객체, 또는 생성에 실패하면 {@code null}
     */
    public Logger newLogger(@NonNull Context context, @NonNull LoggerConfiguration configuration) {
        // The check and the insert run under one lock, so two callers with the same key cannot
        // both create a logger.
        synchronized (this) {
            final String projectKey = configuration.getProjectKey();

            if (loggers.containsKey(projectKey)) {
                throw new IllegalStateException("There is already a Logger instance for '" + projectKey
                    + "'. You can use the LoggerManager.getInstance().getLogger() method to get an instance of an already created Logger.");
            }

            LoggerInstance logger = null;

            try {
                // The logger is registered only after initialize returns. On MalformedURLException
                // nothing is stored and null is returned, so a later call with the same key can
                // try again.
                logger = new LoggerInstance(context, configuration);
                logger.initialize();
                loggers.put(projectKey, logger);
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }

            return logger;
        }
    }

    
    /**
     * Helper class to singleton pattern thread-safe and lazy-loading.
     */
    private static class InstanceHolder {
        /**
         * The holder class is loaded on the first getInstance call, and class initialization
         * creates the instance once.
         */
        private static final LoggerManager INSTANCE = new LoggerManager(); 
    }
}
