/*
 * Sets the Logger level from two inputs: the app's enableLog flag and a log policy found in
 * launching info. setEnableLog and onLaunchingInfoUpdate both end by calling applyLogPolicy, so
 * whichever changed last is applied together with the other's current value. Policy ON turns debug
 * logging on, OFF turns it off, and SDK follows enableLog. By default logging is off and the
 * policy is SDK.
 */
package com.pridalio.android.gamebase;

import android.support.annotation.NonNull;

import com.pridalio.android.gamebase.base.listeners.LogSettingsListener;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.internal.BaseLaunchingInfoListener;
import com.pridalio.android.gamebase.launching.data.LaunchingInfo;
import com.pridalio.android.gamebase.log.LogPolicy;

final class GamebaseLogger extends BaseLaunchingInfoListener implements LogSettingsListener {

    public static final String MESSAGE_PREFIX = "TCGB";
    public static final boolean DEFAULT_ENABLE_LOG = false;
    public static final String DEFAULT_REASON = "SDK";
    public static final LogPolicy DEFAULT_POLICY = LogPolicy.SDK;

    private boolean enableLog;
    private LogPolicy policy;
    private String reason;
    private boolean debugLogEnabled;

    public static void initLogPrefix() {
        Logger.setMessagePrefix("LogCat", MESSAGE_PREFIX);
    }

    public GamebaseLogger() {
        enableLog = DEFAULT_ENABLE_LOG;
        policy = DEFAULT_POLICY;
        reason = DEFAULT_REASON;
        debugLogEnabled = false;
    }

    /**
     * Set the value of EnableLog and apply the log policy again.
     */
    @Override
    public void setEnableLog(boolean enableLog) {
        this.enableLog = enableLog;
        applyLogPolicy();
    }

    /**
     * Reads the policy and reason from nested remote settings. The reason is stored before valueOf
     * runs, so an unknown policy string still updates the reason while the policy falls back to
     * SDK. valueOf matches case exactly: "ON" gives ON, but "on" throws IllegalArgumentException
     * and falls back to SDK. A missing link in the chain throws NullPointerException, which also
     * falls back.
     */
    @Override
    public void onLaunchingInfoUpdate(@NonNull LaunchingInfo launchingInfo) {
        try {
            String policyStr = launchingInfo.getTcgbClient().getForceRemoteSettings().getLog().getPolicy();
            reason = launchingInfo.getTcgbClient().getForceRemoteSettings().getLog().getReason();
            policy = LogPolicy.valueOf(policyStr);

        } catch (AssertionError error) {
            Logger.d("GamebaseLogger", "Failed to read policy: " +
                    launchingInfo.getTcgbClient().getForceRemoteSettings().getLog().getPolicy());
            policy = DEFAULT_POLICY;

        } catch (IllegalArgumentException exception) {
            Logger.d("GamebaseLogger", "There doesn't exist the following policy: " +
                    launchingInfo.getTcgbClient().getForceRemoteSettings().getLog().getPolicy());
            policy = DEFAULT_POLICY;

        } catch (NullPointerException exception) {
            Logger.d("GamebaseLogger", "Launching Information doesn't have the log policy field.");
            policy = DEFAULT_POLICY;
        }
        // Runs whether parsing succeeded or fell back.
        applyLogPolicy();
    }

    /**
     * Change the Log level regarding EnableLog and LogPolicy.
     * The priority of LogPolicy is higher than the EnableLog.
     * If LogPolicy is set by SDK, This SDK will follow the EnableLog.
     * Otherwise, The result of DebugLog would be depends on the settings of TCGB
     */
    private void applyLogPolicy() {
        // Level 2, the same level applyDebugLogging uses when debug logging is on, is set first so
        // the Logger.d messages in the switch below are printed before the final level is applied.
        Logger.setLogLevel(2);

        boolean enableDebugLog = false;
        switch (policy) {
            case ON:
            {
                Logger.d("GamebaseLogger", "Showing DebugLog is enabled by Launching LogPolicy(" +
                        policy.name() + "), and It is because " + reason);
                enableDebugLog = true;
                break;
            }

            case OFF:
            {
                Logger.d("GamebaseLogger", "Showing DebugLog is disabled by Launching LogPolicy(" +
                        policy.name() + "), and It is because " + reason);
                enableDebugLog = false;
                break;
            }

            case SDK:
            {
                Logger.d("GamebaseLogger", "Showing DebugLog would be set by Launching LogPolicy(" +
                        policy.name() + "), and It is because " + reason +
                        ". EnableLog would be " + (enableLog ? "ON by SDK" : "OFF by SDK"));

                // Example: with enableLog true, SDK gives level 2. OFF gives level 5 even when
                // enableLog is true.
                enableDebugLog = enableLog;
                break;
            }

            default:
                break;
        }
        applyDebugLogging(enableDebugLog);
    }

    /**
     * Level 2 when enabled, 5 otherwise. The flag is also kept in debugLogEnabled.
     */
    private void applyDebugLogging(boolean enable) {
        debugLogEnabled = enable;
        if (enable) {
            Logger.setLogLevel(2);
        } else {
            Logger.setLogLevel(5);
        }
    }
}
