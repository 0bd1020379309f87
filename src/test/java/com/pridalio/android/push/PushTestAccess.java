package com.pridalio.android.push;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import com.pridalio.android.application.ActivityLifecycleTracker;
import com.pridalio.android.push.analytics.delivery.EventDispatcher;
import com.pridalio.android.push.internal.PushPreferences;
import com.pridalio.android.push.notification.NotificationHelper;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.robolectric.RuntimeEnvironment;

import stubs.AllStandIns;

/** Test set-up shared by the push tests: a fresh process state per test, and waiting. */
public final class PushTestAccess {
    private PushTestAccess() {
    }

    /**
     * The push singletons hold the application of the test that made them; each test starts with
     * none, tracks its own application's activities and has the stand-in servers up.
     */
    public static Application freshProcess() throws Exception {
        setStatic(ToastPush.class, "pushService", null);
        setStatic(ToastPush.class, "initializeResult", new PushResult(100, "not initialized"));
        setStatic(PushPreferences.class, "instance", null);
        setStatic(NotificationHelper.class, "instance", null);
        Field dispatcher = EventDispatcher.class.getDeclaredField("instance");
        dispatcher.setAccessible(true);
        Object old = dispatcher.get(null);
        if (old != null) {
            Method stop = EventDispatcher.class.getDeclaredMethod("stopWorker");
            stop.setAccessible(true);
            stop.invoke(old);
            dispatcher.set(null, null);
        }
        ((AtomicBoolean) getStatic(ActivityLifecycleTracker.class, "tracking")).set(false);
        ((AtomicInteger) getStatic(ActivityLifecycleTracker.class, "activityCount")).set(0);
        Application app = RuntimeEnvironment.getApplication();
        ActivityLifecycleTracker.startTracking(app);
        AllStandIns.install();
        return app;
    }

    /**
     * Switches off the app's push message receivers (as the gamebase PushFCMListener) but the one
     * kept, which may be null.
     */
    public static void keepOnlyMessageReceiver(Application app, ComponentName kept) {
        Intent action = new Intent(ToastPushMessageHandler.ACTION).setPackage(app.getPackageName());
        for (ResolveInfo info : app.getPackageManager().queryBroadcastReceivers(action, 0)) {
            ComponentName receiver = new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
            if (!receiver.equals(kept)) {
                app.getPackageManager().setComponentEnabledSetting(receiver,
                        PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
            }
        }
    }

    /** Runs the main looper until the condition holds, for at most 10 seconds. */
    public static void await(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out waiting for " + what);
    }

    private static Object getStatic(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(null);
    }

    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
