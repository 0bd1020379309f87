/*
 * Test support, not part of the product: the SDK keeps its state in process-wide singletons, and
 * Robolectric runs every test in one process, so each test starts from a fresh process state
 * ("a new start") through this reset, and waits for the SDK's workers with a bounded poll.
 */
package stubs.foundation;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import stubs.AllStandIns;

public final class SdkTestState {

    private SdkTestState() {
    }

    /**
     * Ends the SDK's workers of the previous start and forgets its process state (as the end of
     * the process and a new start do), and the stand-ins' state. A worker left running would
     * carry on the previous start's work (its context and files, a send still in flight) into
     * this one.
     */
    public static void newStart() throws Exception {
        AllStandIns.install();
        Object coreManager = get("com.pridalio.android.CoreManager", "instance", null);
        if (coreManager != null) {
            end((ExecutorService) get("com.pridalio.android.CoreManager", "executor", coreManager));
            set("com.pridalio.android.CoreManager", "instance", null);
        }
        Object loggerManager = Class.forName("com.pridalio.android.logger.LoggerManager").getMethod("getInstance").invoke(null);
        Map<?, ?> loggers = (Map<?, ?>) get("com.pridalio.android.logger.LoggerManager", "loggers", loggerManager);
        for (Object logger : loggers.values()) {
            end((ExecutorService) get("com.pridalio.android.logger.LoggerInstance", "executor", logger));
        }
        loggers.clear();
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

    private static void end(ExecutorService worker) throws InterruptedException {
        worker.shutdown();
        if (!worker.awaitTermination(20, TimeUnit.SECONDS)) {
            throw new IllegalStateException("A worker of the previous start did not end");
        }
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
