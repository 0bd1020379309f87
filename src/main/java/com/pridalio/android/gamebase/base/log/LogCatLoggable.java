/*
 * Sends log lines to Android logcat through Log.println, splitting long text into pieces. Logger
 * prepends the stored prefix to the message before calling println.
 */
package com.pridalio.android.gamebase.base.log;

import android.util.Log;

/**
 * Android SDK 의 Log Class를 이용하는 Loggable 구현 클래스이다.
 */

public class LogCatLoggable implements Loggable {
    
    private String messagePrefix;

    private final static int MAX_LOG_MESSAGE_LENGTH = 2000;

    @Override
    public String getMessagePrefix() {
        return messagePrefix;
    }

    @Override
    public boolean isLoggable(final int courceLevel, final int level) {
        // Passes when the message level is at least the configured level, for example WARN 5 lets
        // ERROR 6 through and blocks DEBUG 3.
        return level >= courceLevel;
    }

    @Override
    public void println(final int level, final String tag, final String message, final Throwable throwable) {
        // If both message and throwable are null, this stays empty and the loop below logs
        // nothing.
        String messageToLog = "";

        if (message != null) {
            messageToLog += message;
        }

        if (throwable != null) {
            messageToLog += "\n" + Log.getStackTraceString(throwable);
        }

        int logLength = messageToLog.length();

        // Logcat truncates long entries, so the message is printed in chunks.
        do {
            if (logLength <= 0) {
                break;
            }

            // A 4500-character message prints as 2000, 2000, then 500 characters.
            if (logLength >= MAX_LOG_MESSAGE_LENGTH) {
                Log.println(level, tag, messageToLog.substring(0, MAX_LOG_MESSAGE_LENGTH));
                messageToLog = messageToLog.substring(MAX_LOG_MESSAGE_LENGTH);
                logLength -= MAX_LOG_MESSAGE_LENGTH;
            } else {
                Log.println(level, tag, messageToLog);
                break;
            }
        } while (true);
    }

    @Override
    public void setMessagePrefix(final String prefix) {
        messagePrefix = prefix;
    }

}
