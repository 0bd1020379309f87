package com.pridalio.android;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pridalio.android.application.ActivityLifecycleTracker;
import com.pridalio.android.util.Validate;

import java.util.List;

/**
 * Entry point of the TOAST SDK: holds the application context, the debug mode, the user id and the
 * optional policies shared by every TOAST service (logger, IAP, push).
 */
public final class ToastSdk {

    private static final String TAG = "ToastSdk";
    private static final String SDK_VERSION = "0.9.9";
    /**
     * Local broadcast sent whenever the user id changes.
     */
    static final String ACTION_USER_ID_CHANGED = "com.pridalio.core.USER_ID_CHANGED";

    private static Context applicationContext;
    private static boolean debugMode;
    private static String userId;
    private static List<String> optionalPolicies;
    private static boolean optionalPoliciesSet;
    private static CoreProcessor coreProcessor;

    private ToastSdk() {
    }

    /**
     * Initializes the TOAST SDK. Must be called before any other TOAST service is initialized.
     *
     * @param context {@link Context}
     */
    public static void initialize(@NonNull Context context) {
        Validate.notNull(context, "Context cannot be null.");
        synchronized (ToastSdk.class) {
            if (applicationContext != null) {
                ToastLog.d(TAG, "ToastSdk has already been initialized.");
                return;
            }
            applicationContext = context.getApplicationContext();
            if (applicationContext instanceof Application) {
                ActivityLifecycleTracker.startTracking((Application) applicationContext);
            }
            ToastLog.d(TAG, "ToastSdk has been initialized (" + SDK_VERSION + ").");
        }
    }

    /**
     * Initializes the TOAST SDK and starts collecting the app details of the project.
     *
     * @param context   {@link Context}
     * @param projectId Project ID
     * @param zone      {@link ServiceZone}
     */
    public static void initialize(@NonNull Context context, @NonNull String projectId, @NonNull ServiceZone zone) {
        initialize(context);
        synchronized (ToastSdk.class) {
            if (coreProcessor != null) {
                return;
            }
            coreProcessor = new CoreProcessor(applicationContext, projectId, zone);
            if (optionalPoliciesSet) {
                coreProcessor.setOptionalPolicies(optionalPolicies);
            }
            coreProcessor.activate();
        }
    }

    public static boolean isInitialized() {
        synchronized (ToastSdk.class) {
            return applicationContext != null;
        }
    }

    @Nullable
    public static Context getApplicationContext() {
        synchronized (ToastSdk.class) {
            return applicationContext;
        }
    }

    public static boolean isDebugMode() {
        return debugMode;
    }

    public static void setDebugMode(boolean debugMode) {
        ToastSdk.debugMode = debugMode;
    }

    @Nullable
    public static String getUserId() {
        synchronized (ToastSdk.class) {
            return userId;
        }
    }

    /**
     * Sets the user id, and tells the services in this process when it changed.
     *
     * @param userId user id, or null
     */
    public static void setUserId(@Nullable String userId) {
        Context context;
        synchronized (ToastSdk.class) {
            if (userId == null ? ToastSdk.userId == null : userId.equals(ToastSdk.userId)) {
                return;
            }
            ToastSdk.userId = userId;
            context = applicationContext;
        }
        ToastLog.d(TAG, "User id has been changed.");
        if (context != null) {
            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(ACTION_USER_ID_CHANGED));
        }
    }

    /**
     * Sets the optional policies, the optional fields that the user agreed to send.
     *
     * @param policies optional policies
     */
    public static void setOptionalPolicies(@Nullable List<String> policies) {
        synchronized (ToastSdk.class) {
            optionalPolicies = policies;
            optionalPoliciesSet = true;
            if (coreProcessor != null) {
                coreProcessor.setOptionalPolicies(policies);
            }
        }
    }

    @NonNull
    public static String getSdkVersion() {
        return SDK_VERSION;
    }
}
