/*
 * Replaces the process-wide default uncaught-exception handler. The first uncaught throwable gets
 * a random session id, goes to the subclass's onCrash, and is then forwarded to the handler that
 * was installed when start() ran. Later throwables are only logged.
 */
package com.pridalio.android.crash;

import android.support.annotation.NonNull;
import android.util.Log;

import com.pridalio.android.ToastLog;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 기본 UncaughtExceptionHandler를 교체하여 최초의 크래시만 한 번 보고한 뒤
 * 기존 핸들러로 넘기는 추상 클래스 입니다.
 */
public abstract class BaseCrashHandler {
    private static final String TAG = BaseCrashHandler.class.getSimpleName();
    /**
     * getAndSet claims the report atomically, so two threads crashing at once still produce one
     * report.
     */
    private AtomicBoolean reporting = new AtomicBoolean(false);

    private Thread.UncaughtExceptionHandler defaultHandler;
    private String sessionId;

    protected BaseCrashHandler() {}

    public void start(){
        installHandler();
    }

    private void installHandler(){
        // Saved before it is replaced so that crashes can be handed on afterwards.
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler());
    }

    protected abstract void onCrash(@NonNull Throwable e, @NonNull String sessionId);

    protected String getSessionId(){
        return sessionId;
    }

    private class CrashHandler implements Thread.UncaughtExceptionHandler{
        @Override
        public void uncaughtException(Thread thread, Throwable e) {
            ToastLog.i(TAG, "uncaughtException: {" +
                    "\nThread: " + thread +
                    "\nThrowable: " + e +
                    "\nStackTrace: " + Log.getStackTraceString(e) +
                    "\n}");

            if (!reporting.getAndSet(true)) {
                // Stored before onCrash so subclasses can also read it through getSessionId, which
                // returns null until then.
                sessionId = UUID.randomUUID().toString();
                onCrash(e, sessionId);
                // No previous handler is installed on a plain JVM.
                if (defaultHandler != null) {
                    defaultHandler.uncaughtException(thread, e);
                }
            }
        }
    }
}
