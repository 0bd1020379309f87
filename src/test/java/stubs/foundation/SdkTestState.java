/*
 * Test support, not part of the product: the SDK keeps its state in process-wide singletons, and
 * Robolectric runs every test in one process, so each test starts from a fresh process state
 * ("a new start") through this reset, and waits for the SDK's workers with a bounded poll.
 */
package stubs.foundation;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import stubs.AllStandIns;

public final class SdkTestState {

    private SdkTestState() {
    }

    /** Forgets the SDK's process state (as a new start does) and the stand-ins' state. */
    public static void newStart() throws Exception {
        AllStandIns.install();
        set("com.pridalio.android.ToastSdk", "applicationContext", null);
        set("com.pridalio.android.ToastSdk", "debugMode", false);
        set("com.pridalio.android.ToastSdk", "userId", null);
        set("com.pridalio.android.ToastSdk", "optionalPolicies", null);
        set("com.pridalio.android.ToastSdk", "optionalPoliciesSet", false);
        set("com.pridalio.android.ToastSdk", "coreProcessor", null);
        set("com.pridalio.android.LocalBroadcastManager", "instance", null);
        set("com.pridalio.android.logger.ToastLogger", "core", null);
        set("com.pridalio.android.logger.ToastLogger", "initialized", false);
        ((AtomicBoolean) get("com.pridalio.android.application.ActivityLifecycleTracker", "tracking", null)).set(false);
        ((AtomicInteger) get("com.pridalio.android.application.ActivityLifecycleTracker", "activityCount", null)).set(0);
        Object loggerManager = Class.forName("com.pridalio.android.logger.LoggerManager").getMethod("getInstance").invoke(null);
        ((Map<?, ?>) get("com.pridalio.android.logger.LoggerManager", "loggers", loggerManager)).clear();
        Object storageManager = Class.forName("com.pridalio.android.logger.storage.StorageManager").getMethod("getInstance").invoke(null);
        ((Map<?, ?>) get("com.pridalio.android.logger.storage.StorageManager", "mStorages", storageManager)).clear();
        Thread.setDefaultUncaughtExceptionHandler(null);
        LogCollectorServer.reset();
        CoreServers.reset();
    }

    /** Polls the condition for up to ten seconds. */
    public static boolean await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < end) {
            if (Boolean.TRUE.equals(condition.call())) {
                return true;
            }
            Thread.sleep(20);
        }
        return Boolean.TRUE.equals(condition.call());
    }

    private static Object get(String className, String name, Object target) throws Exception {
        Field field = Class.forName(className).getDeclaredField(name);
        field.setAccessible(true);
        return field.get(target);
    }

    private static void set(String className, String name, Object value) throws Exception {
        Field field = Class.forName(className).getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
