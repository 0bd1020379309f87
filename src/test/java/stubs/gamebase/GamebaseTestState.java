/*
 * Test support, not part of the product: the gamebase SDK keeps its state in process-wide
 * singletons while Robolectric gives each test a new application, so each test starts from a new
 * process state through this reset; waits poll with the main looper running.
 */
package stubs.gamebase;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.pridalio.android.gamebase.Gamebase;
import com.pridalio.android.gamebase.GamebaseCallback;
import com.pridalio.android.gamebase.GamebaseConfiguration;
import com.pridalio.android.gamebase.GamebaseDataCallback;
import com.pridalio.android.gamebase.GamebaseLanguage;
import com.pridalio.android.gamebase.GamebaseWebSocketManager;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.language.GamebaseStringSourceType;
import com.pridalio.android.gamebase.launching.data.LaunchingInfo;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import kotlin.Pair;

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
        GamebaseLanguage language = (GamebaseLanguage) field("com.pridalio.android.gamebase.GamebaseCore", "languageSettings").get(core);
        language.setGamebaseStringSourceInfoPair(new Pair<>(GamebaseStringSourceType.FILE, GamebaseLanguage.DEFAULT_LOCALIZED_JSON_FILE_NAME));
        GamebaseWebSocketManager.getInstance().disconnect();
        // A new process has no request of the last one waiting: one whose socket was just dropped
        // (a logout, say) would otherwise time out into this start and end its session.
        java.util.Map<?, ?> timers = (java.util.Map<?, ?>) field("com.pridalio.android.gamebase.GamebaseWebSocketManager",
                "pendingTimers").get(GamebaseWebSocketManager.getInstance());
        for (Object timer : timers.values()) {
            ((java.util.Timer) timer).cancel();
        }
        timers.clear();
        java.lang.reflect.Method authInstance = Class.forName("com.pridalio.android.gamebase.GamebaseAuth").getMethod("getInstance");
        authInstance.setAccessible(true);
        Object auth = authInstance.invoke(null);
        field("com.pridalio.android.gamebase.GamebaseAuth", "authToken").set(auth, null);
        field("com.pridalio.android.gamebase.GamebaseAuth", "banInfo").set(auth, null);
        String tracker = "com.pridalio.android.gamebase.base.ActivityLifecycleTracker";
        ((AtomicBoolean) field(tracker, "tracking").get(null)).set(false);
        ((AtomicInteger) field(tracker, "activityCount").get(null)).set(0);
        // ToastGbIap's modules outlive a test: a later initialize would dispose them on its UI thread.
        field("com.pridalio.android.toastgb.iap.ToastGbIap", "sContainer").set(null, null);
        GatewayStandIn.reset();
    }

    /** What an initialize answered, once done. */
    public static final class Initialized {
        public volatile LaunchingInfo info;
        public volatile GamebaseException error;
        public volatile boolean done;
    }

    /** The game's configuration: its app id on the gateway stand-in, store GG, popups as given. */
    public static GamebaseConfiguration configuration(boolean enablePopup) {
        return new GamebaseConfiguration.Builder("game-app", "1.0.0")
                .setStoreCode("GG")
                .enablePopup(enablePopup)
                .build();
    }

    /** Starts Gamebase.initialize; the answer lands in the returned holder. */
    public static Initialized startInitialize(Activity activity, GamebaseConfiguration configuration) {
        final Initialized result = new Initialized();
        Gamebase.initialize(activity, configuration, new GamebaseDataCallback<LaunchingInfo>() {
            @Override
            public void onCallback(LaunchingInfo data, GamebaseException exception) {
                result.info = data;
                result.error = exception;
                result.done = true;
            }
        });
        return result;
    }

    /** activeApp, then initialize until it answers. */
    public static Initialized initialize(Activity activity, GamebaseConfiguration configuration) throws Exception {
        Gamebase.activeApp(activity.getApplication());
        Initialized result = startInitialize(activity, configuration);
        if (!await(() -> result.done)) {
            throw new AssertionError("initialize did not answer");
        }
        return result;
    }

    /** Polls the condition for up to ten seconds, running the main looper between polls. */
    public static boolean await(Callable<Boolean> condition) throws Exception {
        return await(condition, 10_000);
    }

    private static boolean await(Callable<Boolean> condition, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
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

    /** A callback's answer, kept for the test to read. */
    public static final class Answer<T> implements GamebaseDataCallback<T>, GamebaseCallback {
        public volatile boolean done;
        public volatile T data;
        public volatile GamebaseException error;

        @Override
        public void onCallback(T data, GamebaseException error) {
            this.data = data;
            this.error = error;
            done = true;
        }

        @Override
        public void onCallback(GamebaseException error) {
            onCallback(null, error);
        }

        public Answer<T> await() throws Exception {
            assertTrue("no answer", GamebaseTestState.await(() -> done, 15_000));
            return this;
        }

        public T ok() throws Exception {
            await();
            assertNull(String.valueOf(error), error);
            return data;
        }

        public int code() throws Exception {
            await();
            assertTrue("expected an error", error != null);
            return error.getCode();
        }
    }
}
