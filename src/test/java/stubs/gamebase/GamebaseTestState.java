/*
 * Test support, not part of the product: the gamebase SDK keeps its state in process-wide
 * singletons while Robolectric gives each test a new application, so each test starts from a new
 * process state through this reset; waits poll with the main looper running.
 */
package stubs.gamebase;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import stubs.foundation.SdkTestState;

public final class GamebaseTestState {

    private GamebaseTestState() {
    }

    /** Forgets the SDK's process state (as a new start does) and the stand-ins' state. */
    public static void newStart() throws Exception {
        SdkTestState.newStart();
        java.lang.reflect.Method getInstance = Class.forName("com.pridalio.android.gamebase.GamebaseCore").getMethod("getInstance");
        getInstance.setAccessible(true);
        Object core = getInstance.invoke(null);
        field("com.pridalio.android.gamebase.GamebaseCore", "appContext").set(core, null);
        field("com.pridalio.android.gamebase.GamebaseCore", "initialized").set(core, false);
        String tracker = "com.pridalio.android.gamebase.base.ActivityLifecycleTracker";
        ((AtomicBoolean) field(tracker, "tracking").get(null)).set(false);
        ((AtomicInteger) field(tracker, "activityCount").get(null)).set(0);
        GatewayStandIn.reset();
    }

    /** Polls the condition for up to ten seconds, running the main looper between polls. */
    public static boolean await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (Boolean.TRUE.equals(condition.call())) {
                return true;
            }
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
        return Boolean.TRUE.equals(condition.call());
    }

    private static Field field(String className, String name) throws Exception {
        Field field = Class.forName(className).getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }
}
