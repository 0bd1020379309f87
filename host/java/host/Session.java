/*
 * The start command's session, not part of the product: it starts the stand-in servers, launches
 * the app's launcher activity under Robolectric with the project's manifest, resources and assets,
 * then plays the Unity engine's part: each line of standard input is one call the game's C# side
 * makes on the Java side (see README, "Start"), or one answer the user gives to the device
 * (permission prompts, dialogs, the settings page). After each line it runs the main looper and
 * the background work until things settle and prints what followed: dialogs, toasts,
 * notifications, activity starts and permission prompts (UnitySendMessage prints itself).
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.BroadcastReceiver;
import android.content.ContentProvider;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.unity3d.player.UnityPlayer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.gson.Gson;
import com.google.firebase.messaging.RemoteMessage;
import com.pridalio.android.iap.google.billing.api.BillingApiClient;

import okhttp3.tls.HeldCertificate;

import stubs.AllStandIns;
import stubs.gamebase.GatewayStandIn;
import stubs.iap.MobillServer;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class Session {
    /** The classes the game calls, by simple name; a full class name works too. */
    private static final String[] CALLED = {
            "com.xl.lrbattle.StarSDKUtil",
            "com.xl.lrbattle.StarSDK",
            "com.xl.lrbattle.gamebase.StarSDK_gamebase",
            "com.xl.permission.api.StarReqestPermission",
            "com.melvovo.starutil.StarUtil",
            "com.melvovo.starutil.func.LocalNotification",
            "com.melvovo.services.RemoteNotificationHandleService",
            "com.melvovo.services.RemoteNotificationHandleService2",
    };

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Every activity launch built, in launch order; entries are never removed, so topActivity
     * skips finishing ones, and report reads starts for a result from the first entry.
     */
    private final List<Activity> activities = new ArrayList<>();
    /**
     * The controller of each activity that is not yet destroyed; report removes and closes an
     * entry once its activity is finishing.
     */
    private final Map<Activity, ActivityController<? extends Activity>> running = new IdentityHashMap<>();
    /**
     * Activities home has already paused and stopped, so a second home line leaves them alone;
     * report removes an activity from it when it is destroyed.
     */
    private final Set<Activity> stopped = Collections.newSetFromMap(new IdentityHashMap<>());
    /**
     * Permission requests, dialogs and notifications already printed, by identity: the shadows
     * keep returning them on every report, and this set keeps each from being printed twice.
     */
    private final Set<Object> printed = Collections.newSetFromMap(new IdentityHashMap<>());
    /**
     * An intent recorded by startActivityForResult, keyed by that same object, to {owner activity,
     * request code, intent}; report matches it to the started intent and removes it once used.
     */
    private final Map<Intent, Object[]> forResult = new IdentityHashMap<>();
    /**
     * AsyncTask commands queued or running in the pool; while it is above zero settle never counts
     * a round as quiet.
     */
    private final AtomicInteger background = new AtomicInteger();
    /**
     * An activity launched for a result, mapped to the owner record that receives its result once
     * it finishes.
     */
    private final Map<Activity, Object[]> awaitingResult = new IdentityHashMap<>();
    /**
     * Job id to the uptime when the job was first seen or last ran; the job's latency or interval
     * is counted from this time.
     */
    private final Map<Integer, Long> jobsSeen = new java.util.HashMap<>();
    // an alarm's time on the device's clock (SystemClock, which wait moves) less its trigger time
    private final Map<ShadowAlarmManager.ScheduledAlarm, Long> alarmOffsets = new IdentityHashMap<>();
    /**
     * How many toasts had been shown at the last report, so only a higher count prints.
     */
    private int toasts;
    /**
     * Start ids handed to startCommand, counting up from 1 for the whole session.
     */
    private int startId;
    /**
     * asking and request are set together by report and cleared together by answerPermissions; a
     * deny line with no open prompt fails on request being null.
     */
    private Activity asking;
    private ShadowActivity.PermissionsRequest request;
    /**
     * Only one start outside the app waits at a time: a later one replaces it, and back cancels
     * whichever is held.
     */
    private Object[] waitingResult; // {activity, requestCode, intent}

    @Test
    public void run() throws Exception {
        AllStandIns.install();
        // The console settings and the signature are in place before any provider or activity of
        // the app is created, so the app's first reads already see them.
        console();
        sign();
        final ExecutorService pool = Executors.newCachedThreadPool();
        // The count rises before the command is queued and falls in finally, so it covers time
        // spent waiting in the pool and still drops when the command throws.
        ShadowPausedAsyncTask.overrideExecutor(command -> {
            background.incrementAndGet();
            pool.execute(() -> {
                try {
                    command.run();
                } finally {
                    background.decrementAndGet();
                }
            });
        });
        // the system's part: the app's content providers are made before anything runs
        ProviderInfo[] providers = app.getPackageManager().getPackageInfo(app.getPackageName(),
                PackageManager.GET_PROVIDERS).providers;
        // A manifest without providers gives null here, which becomes an empty loop.
        for (ProviderInfo provider : providers == null ? new ProviderInfo[0] : providers) {
            @SuppressWarnings("unchecked")
            Class<? extends ContentProvider> cls = (Class<? extends ContentProvider>) Class.forName(provider.name);
            Robolectric.setupContentProvider(cls, provider.authority);
        }
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The printed class is the launcher activity the manifest names; its output is settled
        // below before the first input line is read.
        print("start " + launcher.getComponent().getClassName());
        launch(launcher);
        settle();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null) {
            line = line.trim();
            // Blank lines and lines starting with # are skipped without being echoed.
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            // Each line is echoed with "> " so that what follows in the output can be read against
            // the line that caused it.
            print("> " + line);
            try {
                handle(line);
            } catch (Throwable t) {
                // Reflection wraps a method's own exception in InvocationTargetException;
                // unwrapping it prints what the app threw instead of the wrapper.
                Throwable cause = t instanceof java.lang.reflect.InvocationTargetException ? t.getCause() : t;
                print("error " + cause);
            }
            // settle also runs after a failed line, because the app may have posted work before it
            // threw.
            settle();
        }
        print("end of input");
        // shutdownNow interrupts pool tasks that are still running when input ends.
        pool.shutdownNow();
    }

    /** The app's settings in the consoles (Gamebase, IAP, Google Play) that the stand-ins answer from. */
    private void console() throws Exception {
        GatewayStandIn.setAppKey("iap", "nyangrila-iap");
        GatewayStandIn.setStoreApp("GG", "nyangrila-gg");
        MobillServer.registerApp("nyangrila-iap", app.getPackageName());
        // gem_120 is listed under the IAP key registered on the line above, and the same id goes
        // to BillingApiClient on the next line, so both sides know the product by one id.
        MobillServer.addProduct("nyangrila-iap", "gem_120", "Gems", "CONSUMABLE", true);
        BillingApiClient.addProduct("inapp", "gem_120", "Gems", 120000000L, "JPY");
        GatewayStandIn.setIdP("line", "nyangrila-line-channel", null);
        GatewayStandIn.setIdP("twitter", "nyangrila-twitter-key", "nyangrila-twitter-secret");
        // Twitter sends the browser back to the app's callback (the PIN page needs its scripts)
        GatewayStandIn.setIdPAdditional("twitter", "{\"isUsingPinCode\":false}");
        GatewayStandIn.setAppKey("push", "nyangrila-push");
    }

    /** The system's part: an installed app is signed; its certificate is made here. */
    private void sign() throws Exception {
        // The mutable package info is the record the package manager hands out, so signatures set
        // here are what the app reads when it asks for its own package's signatures.
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        // HeldCertificate builds a new key pair and self-signed certificate on each build, so the
        // signature differs from one session to the next; its DER bytes form the Signature.
        info.signatures = new Signature[] {new Signature(new HeldCertificate.Builder()
                .commonName(app.getPackageName()).build().certificate().getEncoded())};
    }

    private void handle(String line) throws Exception {
        // The split is limited to two parts, so "wait 1.5" gives word "wait" and rest "1.5", and a
        // call keeps all its arguments in rest.
        String[] parts = line.split("\\s+", 2);
        String word = parts[0];
        String rest = parts.length > 1 ? parts[1].trim() : "";
        switch (word) {
            case "allow":
            case "deny":
            case "never":
                answerPermissions(word);
                return;
            case "click":
                click(rest);
                return;
            case "back":
                back();
                return;
            case "grant":
                // Granted directly, with no prompt printed and no callback to the app.
                shadowOf(app).grantPermissions(rest.split("\\s+"));
                return;
            case "web":
                web();
                return;
            case "wait":
                // Moves the main looper's clock by the given seconds and runs what falls due:
                // "wait 1.5" is 1500 ms, and a fraction below one millisecond is cut off by the
                // cast.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis((long) (Double.parseDouble(rest) * 1000)));
                return;
            case "home":
                home();
                return;
            case "push":
                push(rest);
                return;
            case "referrer":
                referrer(rest);
                return;
            default:
                // Any other first word is a dotted path to a method the game calls.
                call(word, rest);
        }
    }

    // ---- the game's calls

    private void call(String path, String argText) throws Exception {
        // Tokens are parsed before any class is looked up, so malformed JSON fails first.
        List<Object> args = tokens(argText);
        String[] names = path.split("\\.");
        Class<?> cls = null;
        int i = 0;
        // Tries ever longer prefixes as class names and stops at the first that loads: for
        // "StarUtil.show" it tries "StarUtil", which classFor maps to its full name; the last name
        // is never tried, as it must be the method.
        for (; i < names.length - 1 && cls == null; i++) {
            String name = String.join(".", Arrays.copyOfRange(names, 0, i + 1));
            cls = classFor(name);
        }
        if (cls == null) {
            throw new IllegalArgumentException("unknown class in " + path);
        }
        Object target = null;
        // Names between the class and the method are public fields: the first is static (read from
        // null), each later one is read from the previous value, and cls becomes the field's
        // declared type rather than its value's class.
        for (; i < names.length - 1; i++) { // static fields, then fields of their values
            Field f = cls.getField(names[i]);
            target = f.get(target);
            cls = f.getType();
        }
        // With no field walked the call is on a class, so findMethod prefers a static overload.
        final Method method = findMethod(cls, names[names.length - 1], args, target == null);
        if (target == null && !Modifier.isStatic(method.getModifiers())) {
            // An instance method called on a class goes to the object the class's public static
            // getInstance returns; a class without one fails here with NoSuchMethodException.
            target = cls.getMethod("getInstance").invoke(null);
        }
        final Object[] values = convert(method, args);
        final Object receiver = target;
        // Slot 0 takes the return value and slot 1 anything thrown, since the lambda cannot throw
        // out of its own thread.
        final Object[] outcome = new Object[2];
        Thread unity = new Thread(() -> {
            try {
                // Each call's thread gets a looper of its own, so code that creates a Handler on
                // the calling thread finds one.
                Looper.prepare();
                outcome[0] = method.invoke(receiver, values);
            } catch (Throwable t) {
                outcome[1] = t;
            }
        }, "UnityMain");
        unity.start();
        long end = System.currentTimeMillis() + 20000;
        // The main looper is idled about every 20 ms while the call runs, so work the method posts
        // to the main thread and waits on can run; after 20 s the wait ends even if the thread
        // lives on, and any result it has not yet stored reads as null.
        while (unity.isAlive() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            unity.join(20);
        }
        if (outcome[1] != null) {
            // An Error or other Throwable is wrapped, as only an Exception can leave this method;
            // an InvocationTargetException is thrown as is and unwrapped in run.
            throw (Exception) (outcome[1] instanceof Exception ? outcome[1] : new RuntimeException((Throwable) outcome[1]));
        }
        // Void methods print nothing; a method returning null prints "returns null".
        if (method.getReturnType() != void.class) {
            print("returns " + outcome[0]);
        }
    }

    private static Class<?> classFor(String name) {
        for (String known : CALLED) {
            // A short name matches an entry by its last part after a dot: "StarSDK" gives
            // com.xl.lrbattle.StarSDK and not StarSDKUtil or StarSDK_gamebase; a name matching no
            // entry is loaded as given.
            if (known.equals(name) || known.endsWith("." + name)) {
                name = known;
                break;
            }
        }
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException | NoClassDefFoundError e) {
            // Either failure means this prefix is not a class, so call goes on to the next, longer
            // one.
            return null;
        }
    }

    /** The overload whose parameters take the line's values (a static one first, when called on a class). */
    private static Method findMethod(Class<?> cls, String name, List<Object> args, boolean statics) {
        // Among overloads with the right count of given parameters, the first found is kept until
        // one arrives whose types take the tokens; with equal fit, a static one replaces the kept
        // one when called on a class. For foo(int) and foo(String) with token "abc", only
        // foo(String) takes it and wins.
        Method found = null;
        boolean fits = false;
        for (Method m : cls.getMethods()) {
            // The count compares given(m), not the full parameter count, because context and
            // listener parameters are filled by convert.
            if (m.getName().equals(name) && given(m) == args.size()) {
                boolean takes = takes(m, args);
                if (found == null || (takes && !fits)
                        || (takes == fits && statics && Modifier.isStatic(m.getModifiers()))) {
                    found = m;
                    fits = takes;
                }
            }
        }
        // If no overload takes the tokens, the first one of that name and count is still returned,
        // and convert then fails with value's own message.
        if (found == null) {
            throw new IllegalArgumentException("no " + cls.getSimpleName() + "." + name + " with " + args.size() + " argument(s)");
        }
        return found;
    }

    private static boolean takes(Method m, List<Object> args) {
        // A dry run of value for each given parameter; args.get stays in range because findMethod
        // only calls this when args has given(m) entries.
        int a = 0;
        for (Class<?> t : m.getParameterTypes()) {
            if (!supplied(t)) {
                try {
                    value(t, args.get(a++));
                } catch (Exception e) {
                    return false;
                }
            }
        }
        return true;
    }

    /** Parameters the line gives: the activity, contexts and listeners are the host's. */
    private static int given(Method m) {
        // For foo(Activity, String, SomeListener) this gives 1: one token fills the String.
        int n = 0;
        for (Class<?> t : m.getParameterTypes()) {
            if (!supplied(t)) {
                n++;
            }
        }
        return n;
    }

    private static boolean supplied(Class<?> t) {
        // Context and its subclasses, and any interface outside the java. packages, count as
        // supplied; a java.lang.Runnable parameter must therefore come from the line, and value
        // rejects it.
        return Context.class.isAssignableFrom(t) || (t.isInterface() && !t.getName().startsWith("java."));
    }

    private Object[] convert(Method m, List<Object> args) throws Exception {
        Class<?>[] types = m.getParameterTypes();
        Object[] values = new Object[types.length];
        int a = 0;
        for (int i = 0; i < types.length; i++) {
            Class<?> t = types[i];
            if (Context.class.isAssignableFrom(t)) {
                // Every Context-typed parameter receives the current activity.
                values[i] = currentActivity();
            } else if (supplied(t)) {
                // Each call gets a new printing proxy, so a listener kept by the app prints its
                // later calls under that interface's name.
                values[i] = listener(t);
            } else {
                values[i] = value(t, args.get(a++));
            }
        }
        return values;
    }

    private static Object value(Class<?> t, Object token) throws Exception {
        // text is what every branch parses: a bare word or quoted string as it is, and an object
        // or array as its JSON text.
        String text = String.valueOf(token);
        if (t == String.class) {
            // A String parameter also takes an object or array token as its JSON text.
            return token == JSONObject.NULL ? null : text;
        } else if (t == int.class || t == Integer.class) {
            // Parse failures throw NumberFormatException, which takes uses to reject an overload:
            // "1.5" does not fit an int but does fit a double.
            return Integer.parseInt(text);
        } else if (t == long.class || t == Long.class) {
            return Long.parseLong(text);
        } else if (t == boolean.class || t == Boolean.class) {
            // parseBoolean never throws: "true" in any case is true and every other word false, so
            // a boolean overload takes any token.
            return Boolean.parseBoolean(text);
        } else if (t == double.class || t == Double.class) {
            return Double.parseDouble(text);
        } else if (t == float.class || t == Float.class) {
            return Float.parseFloat(text);
        } else if (t == String[].class) {
            // A JSON array gives its elements; any other token becomes a one-element array, so "a"
            // gives {"a"}.
            JSONArray array = token instanceof JSONArray ? (JSONArray) token : new JSONArray().put(text);
            String[] out = new String[array.length()];
            for (int i = 0; i < out.length; i++) {
                out[i] = array.getString(i);
            }
            return out;
        } else if (token instanceof JSONObject) { // an object of another type: its fields from the JSON
            // Gson fills the parameter type's fields from the object's keys by name.
            return new Gson().fromJson(text, t);
        }
        throw new IllegalArgumentException("can't pass " + text + " as " + t.getSimpleName());
    }

    /** The game's listener (an AndroidJavaProxy in C#): prints each call it gets. */
    private static Object listener(final Class<?> type) {
        return Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (proxy, method, args) -> {
            // equals, hashCode and toString are answered here by identity and the interface name,
            // so the proxy can sit in the app's collections without a line being printed.
            if (method.getDeclaringClass() == Object.class) {
                return method.getName().equals("equals") ? proxy == args[0]
                        : method.getName().equals("hashCode") ? System.identityHashCode(proxy) : type.getSimpleName();
            }
            print("callback " + type.getSimpleName() + "." + method.getName()
                    + (args == null ? "()" : Arrays.deepToString(args)));
            // Every other method prints its arguments and returns null.
            return null;
        });
    }

    /** Space-separated JSON values; a bare word is a string. */
    private static List<Object> tokens(String text) throws Exception {
        List<Object> out = new ArrayList<>();
        JSONTokener tokener = new JSONTokener(text);
        while (true) {
            // nextClean skips whitespace and gives 0 at the end of the text, which ends the list.
            char c = tokener.nextClean();
            if (c == 0) {
                return out;
            }
            // The character read is pushed back so that nextValue or nextTo starts on it.
            tokener.back();
            if (c == '{' || c == '[' || c == '"' || c == '\'') {
                out.add(tokener.nextValue());
            } else {
                // A bare word runs up to the next space or tab, so "a,b" stays one string and a
                // number such as 5 stays the string "5" until value parses it.
                String word = tokener.nextTo(" \t");
                out.add(word);
            }
        }
    }

    /** The activity in front: the last one started that is still running. */
    private Activity topActivity() {
        // Scans from the newest launch back; if every activity is finishing, the newest is
        // returned anyway.
        for (int i = activities.size() - 1; i >= 0; i--) {
            if (!activities.get(i).isFinishing()) {
                return activities.get(i);
            }
        }
        return activities.get(activities.size() - 1);
    }

    private Activity currentActivity() {
        // The activity UnityPlayer marks as current wins over a newer one while it is not
        // finishing.
        if (UnityPlayer.currentActivity != null && !UnityPlayer.currentActivity.isFinishing()) {
            return UnityPlayer.currentActivity;
        }
        return topActivity();
    }

    // ---- the device's part

    private void answerPermissions(String answer) {
        if (request == null) {
            throw new IllegalStateException("no permission prompt open");
        }
        String[] permissions = request.requestedPermissions;
        // A new int array holds 0, which is PERMISSION_GRANTED, so "allow" sends all granted
        // without filling it.
        int[] results = new int[permissions.length];
        if (answer.equals("allow")) {
            shadowOf(app).grantPermissions(permissions);
        } else {
            for (String p : permissions) {
                shadowOf(app).denyPermissions(p);
                // "deny": the system may ask again, with a rationale; "never": don't ask again
                shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(p, answer.equals("deny"));
            }
            Arrays.fill(results, PackageManager.PERMISSION_DENIED);
        }
        Activity activity = asking;
        int code = request.requestCode;
        // The prompt is cleared before the callback, so it counts as answered even if the callback
        // throws.
        request = null;
        asking = null;
        activity.onRequestPermissionsResult(code, permissions, results);
    }

    private void click(String text) {
        // Only the dialog shown last is clicked, even if older ones are still open.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) {
            throw new IllegalStateException("no dialog open");
        }
        if (dialog instanceof AlertDialog) {
            // The text is matched against the three standard buttons, ignoring case; a dialog
            // whose text matches none of them goes to Robolectric's clickOnText instead.
            for (int which : new int[] {AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_NEUTRAL}) {
                Button b = ((AlertDialog) dialog).getButton(which);
                if (b != null && b.getText().toString().equalsIgnoreCase(text)) {
                    b.performClick();
                    return;
                }
            }
        }
        shadowOf(dialog).clickOnText(text);
    }

    /** The browser in the open web view: loads its page; a redirect takes the web view to its target. */
    private void web() throws Exception {
        // The first WebView found depth-first in the front activity's window.
        WebView view = find(topActivity().getWindow().getDecorView(), WebView.class);
        if (view == null) {
            throw new IllegalStateException("no web view open");
        }
        String url = shadowOf(view).getLastLoadedUrl();
        String target = url;
        // Only http and https pages are fetched; a page loaded from a local or asset URL is taken
        // as is.
        if (url.startsWith("http")) { // a page on a server may redirect; one in the app's files doesn't
            HttpURLConnection page = (HttpURLConnection) new URL(url).openConnection();
            page.setInstanceFollowRedirects(false);
            // One hop only: a 3xx status (302 / 100 is 3) gives the Location header as the target,
            // used without resolving it against the page's URL; any other status keeps the loaded
            // URL.
            target = page.getResponseCode() / 100 == 3 ? page.getHeaderField("Location") : url;
            page.disconnect();
        }
        print("web view at " + target);
        WebViewClient client = shadowOf(view).getWebViewClient();
        // onPageStarted runs only for a redirect target, then onPageFinished runs for the target
        // in either case, so the app's client sees the callback URL as if the view had loaded it.
        if (!target.equals(url)) {
            client.onPageStarted(view, target, null);
        }
        client.onPageFinished(view, target);
    }

    private static <T> T find(View view, Class<T> type) {
        // The view itself is checked before its children, and children in index order, so the
        // first match depth-first is returned.
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Leaves the page outside the app that an activity started for a result, or else presses Back in the app. */
    private void back() {
        if (waitingResult == null) {
            topActivity().onBackPressed(); // the activity in front handles the key
            return;
        }
        Object[] w = waitingResult;
        waitingResult = null;
        // The activity that started the outside page receives RESULT_CANCELED with no data, with
        // the intent recorded for that start.
        shadowOf((Activity) w[0]).receiveResult((Intent) w[2], Activity.RESULT_CANCELED, null);
    }

    /** The user goes to the home screen: the app's activities stop, and it is in the background. */
    private void home() {
        for (Map.Entry<Activity, ActivityController<? extends Activity>> e : running.entrySet()) {
            // stopped.add is false for an activity already stopped, so a repeated home line leaves
            // it as it is; the order of activities follows the identity map.
            if (!e.getKey().isFinishing() && stopped.add(e.getKey())) {
                e.getValue().pause().stop();
            }
        }
    }

    /** Firebase's part: a data message (a JSON object of its fields) reaches the app's messaging service. */
    private void push(String json) throws Exception {
        JSONObject fields = new JSONObject(json);
        RemoteMessage.Builder message = new RemoteMessage.Builder(app.getPackageName());
        for (Iterator<String> keys = fields.keys(); keys.hasNext(); ) {
            String key = keys.next();
            // RemoteMessage data is string to string, so every value is read as a string: a number
            // 5 arrives as "5".
            message.addData(key, fields.getString(key));
        }
        // The message reaches the app through startService, so the next report sees it among
        // started services and runs the service if it resolves to this package.
        app.startService(FirebaseMessagingService.messageIntent(message.build()).setPackage(app.getPackageName()));
    }

    /** The store's part on install: the referrer goes to the first receiver of its action the app declares. */
    private void referrer(String referrer) throws Exception {
        Intent intent = new Intent("com.android.vending.INSTALL_REFERRER").setPackage(app.getPackageName());
        List<String> handlers = new ArrayList<>();
        // The receivers matching the action give the candidates; the loop below then picks the
        // first of them in the manifest's declared order.
        for (ResolveInfo info : app.getPackageManager().queryBroadcastReceivers(intent, 0)) {
            handlers.add(info.activityInfo.name);
        }
        for (ActivityInfo declared : app.getPackageManager().getPackageInfo(app.getPackageName(),
                PackageManager.GET_RECEIVERS).receivers) {
            if (handlers.contains(declared.name)) {
                print("broadcast " + intent.getAction() + " to " + declared.name);
                // to that receiver alone (Robolectric's sendBroadcast also reaches the others of its action)
                ((BroadcastReceiver) Class.forName(declared.name).getDeclaredConstructor().newInstance())
                        .onReceive(app, intent.setClassName(app, declared.name).putExtra("referrer", referrer));
                // Nothing is printed or delivered if no declared receiver handles the action.
                return;
            }
        }
    }

    // ---- running until things settle, and what follows

    private void settle() throws InterruptedException {
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        // The loop ends after ten quiet rounds in a row or 30 s of wall time, whichever comes
        // first.
        long end = System.currentTimeMillis() + 30000;
        int quiet = 0;
        while (quiet < 10 && System.currentTimeMillis() < end) {
            try {
                main.idle();
                // A round that printed or did something, or that sees pool work pending, resets
                // the count.
                if (report() || background.get() > 0) {
                    quiet = 0;
                } else {
                    quiet++;
                    // Each quiet round moves the main looper's clock by 100 ms, so ten quiet
                    // rounds let work posted up to about a second ahead run before the next line
                    // is read.
                    main.idleFor(Duration.ofMillis(100));
                }
            } catch (Throwable t) { // thrown on the main thread: the app would crash here
                quiet = 0;
                print("error on the main thread: " + t);
            }
            // The 40 ms sleep gives pool threads wall time to finish between rounds.
            Thread.sleep(40);
        }
    }

    private boolean report() {
        boolean acted = false;
        if (!activities.isEmpty()) {
            // started for a result: by the activity on top (the record doesn't say which)
            ShadowActivity.IntentForResult r;
            while ((r = shadowOf(activities.get(0)).getNextStartedActivityForResult()) != null) {
                // A negative request code is a plain start, and permission requests are answered
                // through the prompt instead, so neither is recorded.
                if (r.requestCode >= 0 && !PackageManager.ACTION_REQUEST_PERMISSIONS.equals(r.intent.getAction())) {
                    forResult.put(r.intent, new Object[] {topActivity(), r.requestCode, r.intent});
                }
            }
        }
        for (Activity a : new ArrayList<>(activities)) {
            // Only the last request of each activity is seen, and a request object already printed
            // is skipped.
            ShadowActivity.PermissionsRequest p = shadowOf(a).getLastRequestedPermission();
            if (p != null && printed.add(p)) {
                asking = a;
                request = p;
                print("permission prompt " + String.join(", ", p.requestedPermissions) + " (allow | deny | never)");
                acted = true;
            }
        }
        Intent started;
        while ((started = shadowOf(app).getNextStartedActivity()) != null) {
            acted = true;
            if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(started.getAction())) {
                continue; // the system's prompt: printed as "permission prompt" below
            }
            Object[] owner = null;
            for (Map.Entry<Intent, Object[]> e : forResult.entrySet()) {
                // filterEquals compares action, data, type, class, package and categories but not
                // extras; the last matching record wins.
                if (e.getKey().filterEquals(started)) {
                    owner = e.getValue();
                }
            }
            // Removing the record by value uses each owner once; when owner is null nothing is
            // removed, as no record holds null.
            forResult.values().remove(owner);
            ResolveInfo info = app.getPackageManager().resolveActivity(started, 0);
            boolean ours = info != null && app.getPackageName().equals(info.activityInfo.packageName);
            print("startActivity " + describe(started) + (owner != null ? " for result " + owner[1] : "")
                    + (ours ? "" : " (outside the app" + (owner != null ? "; back returns)" : ")")));
            if (ours) {
                // Launched as an explicit copy of the started intent, so the activity built is the
                // one the package manager resolved and its extras are kept.
                Activity launched = launch(new Intent(started).setClassName(app, info.activityInfo.name));
                if (launched != null && owner != null) {
                    awaitingResult.put(launched, owner);
                }
            } else if (owner != null) {
                // For a start outside the app only back can answer it, with RESULT_CANCELED.
                waitingResult = owner;
            }
        }
        // the system's part: a finished activity's result goes back to the one that started it
        for (Map.Entry<Activity, Object[]> e : new ArrayList<>(awaitingResult.entrySet())) {
            if (e.getKey().isFinishing()) {
                awaitingResult.remove(e.getKey());
                Object[] owner = e.getValue();
                // An activity that finishes without calling setResult gives 0, RESULT_CANCELED;
                // after setResult(RESULT_OK) this prints "result -1 for" the request code.
                int code = shadowOf(e.getKey()).getResultCode();
                print("result " + code + " for " + owner[1] + " to " + owner[0].getClass().getName());
                // Results go out in this loop, before the next loop destroys the finishing
                // activities.
                shadowOf((Activity) owner[0]).receiveResult((Intent) owner[2], code, shadowOf(e.getKey()).getResultIntent());
                acted = true;
            }
        }
        // the system's part: a finished activity is destroyed
        for (Activity a : new ArrayList<>(running.keySet())) {
            if (a.isFinishing()) { // its result, if one was awaited, went back above
                acted = true;
                running.remove(a).close(); // through the lifecycle from where it stands
                // Removing it from stopped lets the set hold only activities that still exist.
                stopped.remove(a);
            }
        }
        Intent service;
        // Every started service is printed, but only this package's are built; each start builds
        // and creates a new instance, so nothing in a service's fields carries over from one start
        // to the next.
        while ((service = shadowOf(app).getNextStartedService()) != null) {
            acted = true;
            ResolveInfo info = app.getPackageManager().resolveService(service, 0);
            print("startService " + describe(service));
            if (info != null && app.getPackageName().equals(info.serviceInfo.packageName)) {
                try {
                    Robolectric.buildService(serviceClass(info.serviceInfo.name), service).create().startCommand(0, ++startId);
                } catch (Throwable t) {
                    print("error in " + info.serviceInfo.name + ": " + t);
                }
            }
        }
        // the system's part: due alarms go off
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        List<ShadowAlarmManager.ScheduledAlarm> scheduled = shadowOf(alarms).getScheduledAlarms();
        for (ShadowAlarmManager.ScheduledAlarm alarm : scheduled) {
            // a wall-clock alarm's delay counts from when it was set, on the app's clock (this machine's)
            boolean wall = alarm.getType() == AlarmManager.RTC || alarm.getType() == AlarmManager.RTC_WAKEUP;
            // The offset is fixed when the alarm is first seen. With elapsed time 10 000 and wall
            // time 900 000, an RTC alarm set for wall time 905 000 gets offset −890 000 and is due
            // once elapsed time reaches 15 000, however little this machine's wall clock has
            // moved; ELAPSED alarms get 0.
            alarmOffsets.putIfAbsent(alarm, wall ? SystemClock.elapsedRealtime() - System.currentTimeMillis() : 0L);
        }
        for (ShadowAlarmManager.ScheduledAlarm alarm : scheduled) {
            long offset = alarmOffsets.get(alarm);
            // Due when the trigger time, moved onto the elapsed clock, is not after now.
            if (alarm.getTriggerAtMs() + offset <= SystemClock.elapsedRealtime()) {
                acted = true;
                print("alarm goes off");
                alarmOffsets.remove(alarm);
                shadowOf(alarms).fireAlarm(alarm);
                // a repeating alarm comes back for its next time, on the same clock; repeats missed
                // during a wait go off once, as the system's do
                for (ShadowAlarmManager.ScheduledAlarm next : shadowOf(alarms).getScheduledAlarms()) {
                    if (!alarmOffsets.containsKey(next)) { // the repeat (the others were all seen above)
                        // late is how far now is past the repeat's time on that clock; a repeat
                        // still ahead keeps the same offset.
                        long late = SystemClock.elapsedRealtime() - next.getTriggerAtMs() - offset;
                        // A late repeat is pushed past now by whole intervals: with an interval of
                        // 60 000 and late 150 000, 150 000 / 60 000 is 2, plus 1 makes 3, so the
                        // offset grows by 180 000 and the repeat is due 30 000 ms from now.
                        alarmOffsets.put(next, late < 0 ? offset
                                : offset + (late / next.getIntervalMs() + 1) * next.getIntervalMs());
                    }
                }
            }
        }
        JobScheduler jobs = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // A job's first sight only prints it and stores the uptime; a later round runs it once
        // uptime has passed that time plus the interval (periodic) or minimum latency: seen at 20
        // 000 with latency 5 000, it runs at 25 000 or later.
        for (JobInfo job : jobs.getAllPendingJobs()) {
            Long since = jobsSeen.get(job.getId());
            long now = SystemClock.uptimeMillis();
            if (since == null) {
                acted = true;
                jobsSeen.put(job.getId(), now);
                print("job " + job.getId() + " scheduled: " + job.getService().getClassName() + " in "
                        + (job.isPeriodic() ? job.getIntervalMillis() + " ms, periodic" : job.getMinLatencyMillis() + " ms"));
            } else if (now >= since + (job.isPeriodic() ? job.getIntervalMillis() : job.getMinLatencyMillis())) {
                // the system's part: the job is due, so its service runs it with the job's parameters
                acted = true;
                if (job.isPeriodic()) {
                    // A periodic job is stamped again and stays scheduled; a one-shot job is
                    // cancelled and forgotten before it runs, so it runs once.
                    jobsSeen.put(job.getId(), now);
                } else {
                    jobs.cancel(job.getId());
                    jobsSeen.remove(job.getId());
                }
                // A new service instance is built and created for each run; of the parameters only
                // the job id and its extras carry values, and onStartJob's return value is not
                // read.
                print("job " + job.getId() + " runs: " + job.getService().getClassName());
                try {
                    ((JobService) Robolectric.buildService(serviceClass(job.getService().getClassName())).create().get())
                            .onStartJob(new JobParameters(null, null, job.getId(), job.getExtras(), null, null, 0,
                                    false, false, false, null, null, null));
                } catch (Throwable t) {
                    print("error in job " + job.getId() + ": " + t);
                }
            }
        }
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // Every open dialog is printed once, in the order Robolectric recorded them being
            // shown.
            if (d.isShowing() && printed.add(d)) {
                acted = true;
                print("dialog " + describe(d));
            }
        }
        // Only the latest toast's text is printed: if two toasts were shown since the last report,
        // one line shows the second.
        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount();
            acted = true;
            print("toast \"" + ShadowToast.getTextOfLatestToast() + "\"");
        }
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification n : shadowOf(nm).getAllNotifications()) {
            // Notifications are printed once per object, with title, text and channel read from
            // the notification's extras.
            if (printed.add(n)) {
                acted = true;
                print("notification \"" + n.extras.getCharSequence(Notification.EXTRA_TITLE) + "\" \""
                        + n.extras.getCharSequence(Notification.EXTRA_TEXT) + "\" channel " + n.getChannelId());
            }
        }
        // true when anything was printed or done, so that settle starts its count of quiet rounds
        // again.
        return acted;
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Service> serviceClass(String name) throws ClassNotFoundException {
        return (Class<? extends Service>) Class.forName(name);
    }

    private Activity launch(Intent intent) {
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            // setup takes the activity through create, start, post-create, resume and to visible
            // before it is recorded.
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
            activities.add(controller.get());
            running.put(controller.get(), controller);
            return controller.get();
        } catch (Throwable t) {
            // A launch that throws is printed and returns null, and nothing is added to activities
            // or running.
            print("error starting " + intent.getComponent().getClassName() + ": " + t);
            return null;
        }
    }

    private static String describe(Intent intent) {
        // An explicit intent shows its class; an implicit one shows its action, plus its data when
        // present.
        String target = intent.getComponent() != null ? intent.getComponent().getClassName()
                : intent.getAction() + (intent.getData() != null ? " " + intent.getData() : "");
        // Extras are added only when the bundle is there and not empty.
        return target + (intent.getExtras() != null && !intent.getExtras().isEmpty() ? " " + intent.getExtras() : "");
    }

    private static String describe(Dialog d) {
        if (d instanceof AlertDialog) {
            AlertDialog a = (AlertDialog) d;
            StringBuilder sb = new StringBuilder();
            sb.append('"').append(shadowOf(a).getTitle()).append("\" \"").append(shadowOf(a).getMessage()).append('"');
            // The map keeps positive, negative, neutral order, and only visible buttons with text
            // are listed.
            Map<String, Integer> buttons = new LinkedHashMap<>();
            for (int which : new int[] {AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_NEUTRAL}) {
                Button b = a.getButton(which);
                if (b != null && b.getVisibility() == android.view.View.VISIBLE && b.getText().length() > 0) {
                    buttons.put(b.getText().toString(), which);
                }
            }
            // Newlines in the title and message become spaces, so each dialog prints as one line.
            return sb.append(" buttons ").append(buttons.keySet()).toString().replace('\n', ' ');
        }
        // A dialog other than an AlertDialog shows its class name and title.
        return d.getClass().getName() + " \"" + shadowOf(d).getTitle() + "\"";
    }

    private static void print(String line) {
        System.out.println(line);
        // Flushing after each line lets the process reading this output see every line as it is
        // printed.
        System.out.flush();
    }
}
