package com.pridalio.android.gamebase.base.log;

/**
 * An output of the SDK's Logger (logcat, ...).
 */
public interface Loggable {
    String getMessagePrefix();

    void setMessagePrefix(String prefix);

    boolean isLoggable(int thresholdLevel, int level);

    void println(int level, String tag, String message, Throwable throwable);
}
