/*
 * Wires the SDK's launching, authentication, analytics, heartbeat, in-app purchase and push
 * managers into one process-wide singleton, and exposes them through static nested API classes.
 * activeApp() must run first: it stores the application context and starts the system-info,
 * language, preference, lifecycle, ToastSdk and network helpers. initialize() then fills in system
 * info, connects the WebSocket and starts launching. Only when launching succeeds does
 * initializeModules() build the per-session managers, register their listeners and set the
 * initialized flag. The nested API classes check that flag, forward each call to a manager, and
 * mirror most outcomes to the shared InternalReport when one exists.
 */
package com.pridalio.android.gamebase;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pridalio.android.ToastSdk;
import com.pridalio.android.gamebase.analytics.data.GameUserData;
import com.pridalio.android.gamebase.analytics.data.LevelUpData;
import com.pridalio.android.gamebase.auth.data.AuthToken;
import com.pridalio.android.gamebase.auth.data.BanInfo;
import com.pridalio.android.gamebase.auth.transfer.data.TransferAccountInfo;
import com.pridalio.android.gamebase.auth.transfer.data.TransferAccountRenewConfiguration;
import com.pridalio.android.gamebase.base.GamebaseError;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.PreferencesUtil;
import com.pridalio.android.gamebase.base.Preconditions;
import com.pridalio.android.gamebase.base.auth.AuthCredential;
import com.pridalio.android.gamebase.base.auth.AuthProviderProfile;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.base.purchase.GamebaseToastIapConfiguration;
import com.pridalio.android.gamebase.base.purchase.PurchasableItem;
import com.pridalio.android.gamebase.base.purchase.PurchasableReceipt;
import com.pridalio.android.gamebase.base.purchase.PurchasableRetryTransactionResult;
import com.pridalio.android.gamebase.base.push.GamebaseToastPushInitSettings;
import com.pridalio.android.gamebase.base.push.PushConfiguration;
import com.pridalio.android.gamebase.internal.listeners.GamebaseCoreDataInitializeResult;
import com.pridalio.android.gamebase.launching.data.LaunchingInfo;
import com.pridalio.android.gamebase.launching.data.LaunchingStability;
import com.pridalio.android.gamebase.launching.data.LaunchingStatus;
import com.pridalio.android.gamebase.launching.data.LaunchingTcgbClient;
import com.pridalio.android.gamebase.toastiap.ToastIapHelper;
import com.pridalio.android.gamebase.toastlogger.LoggerConfiguration;
import com.pridalio.android.gamebase.toastlogger.ToastLoggerHelper;
import com.pridalio.android.gamebase.toastlogger.data.LoggerListener;
import com.pridalio.android.gamebase.toastpush.ToastPushHelper;
import com.pridalio.android.logger.LogLevel;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

final class GamebaseCore {
    /**
     * Lazy-holder singleton: the JVM loads and initializes this class on the first getInstance()
     * call, and class initialization runs once under the JVM's lock. So exactly one GamebaseCore
     * is created, with no explicit synchronization.
     */
    private static class InstanceHolder {
        private static final GamebaseCore instance = new GamebaseCore();
    }

    /**
     * Every nested API class reaches manager state through this accessor rather than through its
     * own fields, so all of them share one set of managers.
     */
    public static GamebaseCore getInstance() {
        return GamebaseCore.InstanceHolder.instance;
    }

    /**
     * Read once when GamebaseCore is first loaded, not on each getScheduler() call.
     */
    private static final int processorCount = Runtime.getRuntime().availableProcessors();
    /**
     * One thread more than the core count; on an 8-core device this gives a core pool size of 9
     * for the scheduler.
     */
    private static final int poolSize = processorCount + 1;

    /**
     * Application context, assigned only at the end of activeApp(). While it is null, initialize()
     * refuses to run and reports ANDROID_ACTIVEAPP_NOT_CALLED through its callback.
     */
    private Context appContext;

    /**
     * Created lazily by getScheduler() and never replaced, so the WebSocket manager and heartbeat
     * keep one executor across re-initialization.
     */
    private ScheduledExecutorService scheduler;

    /**
     * Replaced with a new GamebaseContact on each initialize, registered as a launching listener,
     * and used by PopupApi.showPopup().
     */
    @Nullable
    private GamebaseContact initManager;

    /**
     * Heartbeat singleton. It is initialized in initializeModules() with the WebSocket manager,
     * the scheduler and settingsStore.
     */
    @Nullable
    private GamebaseHeartbeat moduleManager;

    /**
     * Null until the first successful launch, then rebuilt on each later one. Every API method
     * checks it for null before reporting, so failures before the first launch go only to the
     * caller's callback.
     */
    @Nullable
    private InternalReport eventReporter;

    /**
     * WebSocket singleton. It is connected at the start of every initialize, and
     * GamebaseAnalyticsManager receives it on construction.
     */
    @Nullable
    private GamebaseWebSocketManager networkManager;

    /**
     * Launching singleton. The auth API methods call requestLaunchingStatus() or
     * getLaunchingStatus() on it before acting.
     */
    @Nullable
    private GamebaseLaunchingManager launchingManager;

    /**
     * Auth singleton. Its listener list is cleared and refilled in initializeModules(), and most
     * AuthApi calls end up here.
     */
    @Nullable
    private GamebaseAuth authManager;

    /**
     * New on each initialize. It listens to auth and IAP events and receives game user data and
     * level-up data from UserDataApi.
     */
    @Nullable
    private GamebaseAnalyticsManager userDataManager;

    /**
     * Built in initializeModules() and null before the first successful launch. IapApi passes
     * whatever this holds straight to ToastIapHelper.
     */
    @Nullable
    private com.pridalio.android.gamebase.toastiap.ToastIapManager iapManager;

    /**
     * Built in initializeModules() with the push type from the configuration. PushApi passes this
     * value as it is to ToastPushHelper.
     */
    @Nullable
    private com.pridalio.android.gamebase.toastpush.ToastPushManager pushManager;

    /**
     * Set to true only in the launching success path, after initializeModules() returns, and set
     * back to false when initialize() runs again. Most API facades refuse to act while it is
     * false.
     */
    private boolean initialized = false;

    /**
     * A copy-on-write set. Iteration in notifyCoreDataListeners() walks a snapshot, so a listener
     * added or cleared during a notification does not affect that round. Adding an equal listener
     * twice keeps a single entry.
     */
    private CopyOnWriteArraySet<com.pridalio.android.gamebase.internal.listeners.CoreDataListener> coreDataListeners = new CopyOnWriteArraySet<>();

    /**
     * Holds the debug-mode flag read and written by FlagApi. Because it is built here, FlagApi
     * works before activeApp or initialize. It is also registered as a launching listener.
     */
    @NonNull
    private final DebugModeController preferenceStore = new DebugModeController();

    /**
     * Listens to preferenceStore from construction onward and is also added as a launching
     * listener on each initialize.
     */
    @NonNull
    private final GamebaseLogger launchingListener = new GamebaseLogger();

    /**
     * Fetched once at construction and handed to the heartbeat in every initializeModules() call.
     */
    @NonNull
    private final GamebaseObserverManager settingsStore = GamebaseObserverManager.getInstance();

    /**
     * Created in the constructor, given the app context in activeApp(), and given the configured
     * display language in initialize(). LanguageApi reads and writes it afterwards.
     */
    @NonNull
    private final GamebaseLanguage languageSettings;

    /**
     * Runs once per process because of the holder idiom, so launchingListener is attached to
     * preferenceStore exactly once.
     */
    private GamebaseCore() {
        preferenceStore.addListener(launchingListener);

        languageSettings = new GamebaseLanguage();
    }

    /**
     * Walks manager, launching info, client and stability, checking each link for null. It returns
     * null at the first missing link, so InternalReport can be built even when the launching
     * response carries no client section.
     */
    @Nullable
    private LaunchingStability getLaunchingStability(@Nullable GamebaseLaunchingManager launchingManager) {
        LaunchingStability stability = null;
        if (launchingManager != null) {
            LaunchingInfo launchingInfo = launchingManager.getLaunchingInfo();
            if (launchingInfo != null) {
                LaunchingTcgbClient tcgbClient = launchingInfo.getTcgbClient();
                if (tcgbClient != null) {
                    stability = tcgbClient.getStability();
                }
            }
        }
        return stability;
    }

    /**
     * Runs only after launching has succeeded, so the launching info read below comes from this
     * initialize. A new InternalReport, IAP manager and push manager are built on every call,
     * replacing those from an earlier initialize.
     */
    private void initializeModules(@NonNull final Activity activity, @NonNull final GamebaseConfiguration configuration) {
        // Debug-level trace of entry into module setup.
        Logger.d("GamebaseCore", "initializeModules()");

        // The reporter is built before any listener registration below so that the same new
        // instance can be registered everywhere. The stability passed in comes from the launching
        // info this initialize just received.
        eventReporter = new InternalReport(getContext(), getLaunchingStability(launchingManager), configuration.getZoneType());

        // The sandbox flag comes from launching, and the two popup switches come from the
        // configuration's UI popup settings.
        authManager.initialize(appContext, launchingManager.isSandbox(), configuration.getUIPopupConfiguration().enablePopup, configuration.getUIPopupConfiguration().enableBanPopup);

        // userDataManager was created fresh by createManagers() in this same initialize, so it
        // starts with only this configuration.
        userDataManager.initialize(configuration);

        // The heartbeat shares the scheduler that the WebSocket manager received in initialize().
        moduleManager.initialize(networkManager, getScheduler(), settingsStore);

        // getLaunchingInfo() is dereferenced directly. This step relies on startLaunching having
        // reported success, which is the only path that reaches initializeModules().
        Map<String, String> iapIdMap = launchingManager.getLaunchingInfo().getIapIdMap();
        // The IAP app key is looked up from launching by the name "iap". The store code and zone
        // come from the configuration.
        iapManager = new com.pridalio.android.gamebase.toastiap.ToastIapManager(
                activity,
                new GamebaseToastIapConfiguration(
                        activity,
                        launchingManager.getAppKey("iap"),
                        iapIdMap,
                        configuration.getStoreCode(),
                        configuration.getZoneType()
                )
        );

        // The push app key is looked up from launching by the name "push", alongside the
        // configured zone.
        GamebaseToastPushInitSettings pushInitSettings = new GamebaseToastPushInitSettings(launchingManager.getAppKey("push"), configuration.getZoneType());
        // The configured push type is upper-cased before use, so "fcm" and "FCM" reach the push
        // manager the same way.
        pushManager = new com.pridalio.android.gamebase.toastpush.ToastPushManager(activity, configuration.getPushType().toUpperCase(), pushInitSettings);

        // Every listener list is emptied here before the listeners are added again below. This
        // keeps a second initialize from registering the same reporter or manager twice. The call
        // must come after iapManager and pushManager are assigned, because it calls
        // removeAllListeners on both. Anything registered before this point would be dropped,
        // which is why the new InternalReport is only added after it.
        releaseModules();

        // Runs after the listener lists are cleared and before the new listeners are registered.
        initManager.init();

        // The analytics manager needs auth events, so it is registered first among the auth
        // listeners.
        authManager.addAuthListener(userDataManager);
        // The heartbeat is registered as an auth listener after the analytics manager.
        authManager.addAuthListener(moduleManager);
        // The IAP manager built above is registered here, so it gets auth updates for this
        // session.
        authManager.addAuthListener(iapManager);
        // On every token update this pushes the user id to ToastSdk and replaces its optional
        // policies with a fresh list holding the single entry "appDetail".
        authManager.addAuthListener(new com.pridalio.android.gamebase.auth.callback.AuthCallbackAdapter() {
            @Override
            public void onAuthTokenUpdated(@NonNull AuthToken newAuthToken, @Nullable String providerName) {
                ToastSdk.setUserId(newAuthToken.getUserId());
                List<String> optionalPolicyList = new ArrayList<String>();
                optionalPolicyList.add("appDetail");
                ToastSdk.setOptionalPolicies(optionalPolicyList);
            }
        });
        // The reporter is added last among the auth listeners registered here.
        authManager.addAuthListener(eventReporter);

        // Lets the analytics manager receive IAP events.
        iapManager.addListener(userDataManager);

        // Makes the reporter receive the launching result that onLaunchingResult() sends right
        // after this method returns on the success path.
        addCoreDataListener(eventReporter);

        // GamebaseSystemInfo is fetched through getInstance(). Its listener list was emptied by
        // releaseModules(), so only the reporter and IAP manager of this session are registered.
        GamebaseSystemInfo.getInstance().addOnSystemInfoListener(eventReporter);
        GamebaseSystemInfo.getInstance().addOnSystemInfoListener(iapManager);

        // The server push listener list was cleared in releaseModules(), so this reporter is the
        // only one registered here afterwards.
        GamebaseServerPushEventManager.getInstance().addServerPushListener(eventReporter);

        // The reporter also observes the heartbeat, IAP and push managers, and so collects events
        // from every module built above.
        moduleManager.addListener(eventReporter);
        iapManager.addListener(eventReporter);
        pushManager.addListener(eventReporter);
    }

    /**
     * Called for every initialize outcome, success or failure, after the caller's callback. The
     * result bundles the configuration, launching info and error, and is broadcast to the core
     * data listeners. On the first successful launch the new reporter is already registered. On a
     * failure before any success the set is empty and eventReporter is null, so a temporary
     * reporter handles it. After an earlier success, the earlier reporter stays registered and
     * gets the failure.
     */
    private void onLaunchingResult(@NonNull final Context context, @NonNull final GamebaseConfiguration configuration, @Nullable final LaunchingInfo launchingInfo,  @Nullable final GamebaseException error) {
        final GamebaseCoreDataInitializeResult result = new GamebaseCoreDataInitializeResult(configuration, launchingInfo, error);

        notifyCoreDataListeners(result);

        // Only reached while no initialize has ever completed initializeModules(), because nothing
        // sets eventReporter back to null.
        if (eventReporter == null) {
            // No reporter exists yet, so a temporary one reports the result.
            new InternalReport(context, null, configuration.getZoneType()).runWith(new Function1<InternalReport, Unit>() {
                @Override
                public Unit invoke(InternalReport instance) {
                    instance.onCoreDataUpdated(result);
                    return Unit.INSTANCE;
                }
            });
        }
    }

    /**
     * Used in initializeModules() to register the new InternalReport after releaseModules() has
     * emptied the set.
     */
    private void addCoreDataListener(final com.pridalio.android.gamebase.internal.listeners.CoreDataListener listener) {
        coreDataListeners.add(listener);
    }

    /**
     * Generic so any event object can be broadcast. Each listener receives the same instance in
     * the set's iteration order.
     */
    private <T> void notifyCoreDataListeners(@NonNull final T event) {
        for (com.pridalio.android.gamebase.internal.listeners.CoreDataListener listener : coreDataListeners) {
            listener.onCoreDataUpdated(event);
        }
    }

    /**
     * Accepts the half-open range 200 to 299. For example 200 and 299 return true, while 199 and
     * 300 return false. The auth facades use this to turn a launching status into an
     * AUTH_NOT_PLAYABLE error.
     */
    static boolean isSuccessStatus(int launchingStatusCode) {
        return ((launchingStatusCode >= 200) && (launchingStatusCode < 300));
    }

    /**
     * GamebaseLaunchingManager, GamebaseWebSocketManager, GamebaseAuth and GamebaseHeartbeat are shared
     * singletons that are only fetched again here. GamebaseAnalyticsManager and GamebaseContact are new on each
     * initialize. GamebaseAnalyticsManager takes networkManager, so it is created after it.
     */
    private void createManagers() {
        launchingManager = GamebaseLaunchingManager.getInstance();
        networkManager = GamebaseWebSocketManager.getInstance();
        authManager = GamebaseAuth.getInstance();
        // Built from networkManager, so this line must stay after the WebSocket manager is fetched
        // above.
        userDataManager = new GamebaseAnalyticsManager(networkManager);
        moduleManager = GamebaseHeartbeat.getInstance();
        // Recreated on each initialize, and added as a launching listener right after this method
        // returns.
        initManager = new GamebaseContact();
    }

    /**
     * Dereferences authManager, iapManager, moduleManager and pushManager without checks. It may
     * only run once createManagers() and the iapManager and pushManager assignments in
     * initializeModules() have happened.
     */
    private void releaseModules() {
        authManager.removeAllAuthListeners();
        iapManager.removeAllListeners();
        // This also drops the reporter registered by an earlier initialize, so only the new one is
        // re-added afterwards.
        clearCoreDataListeners();
        // The listener lists on the GamebaseSystemInfo and GamebaseServerPushEventManager objects
        // returned by getInstance() are emptied of every entry, including those from earlier
        // sessions.
        GamebaseSystemInfo.getInstance().removeAllOnSystemInfoListener();
        GamebaseServerPushEventManager.getInstance().clearServerPushListeners();
        moduleManager.removeAllListeners();
        pushManager.removeAllListeners();
    }

    /**
     * Empties the copy-on-write set. A notification already iterating its snapshot still
     * completes.
     */
    private void clearCoreDataListeners() {
        coreDataListeners.clear();
    }

    /**
     * Forwards each activity result to the auth manager, the launching manager and the web view
     * router in that order. Nothing here consumes a result, so all three present handlers see
     * every call.
     */
    @SuppressWarnings("unused")
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Managers are null until the first initialize reaches createManagers. A result that
        // arrives before then goes only to GamebaseWebViewManager.
        if (authManager != null) {
            authManager.onActivityResult(requestCode, resultCode, data);
        }

        if (launchingManager != null) {
            launchingManager.onActivityResult(requestCode, resultCode, data);
        }

        GamebaseWebViewManager.route(requestCode, resultCode, data);
    }

    /**
     * Launching runs asynchronously: connect the WebSocket, start launching, wire the modules,
     * then set the flag. The caller's callback fires from whichever step ends the chain, and every
     * outcome also goes through onLaunchingResult(). The activity must be non-null; the
     * configuration is read immediately. Calling again while initialized first clears the flag,
     * then repeats the whole sequence.
     */
    public void initialize(final Activity activity, final GamebaseConfiguration configuration, @Nullable final GamebaseDataCallback<LaunchingInfo> callback) {
        Preconditions.checkNotNull(activity, "activity");

        // Wraps the caller's callback so every exit reports twice: first to the caller, if one was
        // given, then to onLaunchingResult().
        final GamebaseDataCallback<LaunchingInfo> callback1 = new GamebaseDataCallback<LaunchingInfo>() {
            @Override
            public void onCallback(LaunchingInfo data, GamebaseException error) {
                if (callback != null) {
                    callback.onCallback(data, error);
                }

                // appContext is still null on the activeApp-not-called path, so the activity's
                // application context is used there for the temporary reporter.
                Context context = getContext();

                if (context == null) {
                    context = activity.getApplicationContext();
                }

                onLaunchingResult(context, configuration, data, error);
            }
        };

        // Fails fast without touching any manager. callback1 still runs, so a temporary
        // InternalReport records the error.
        if (appContext == null) {
            Logger.e("GamebaseCore", "GamebaseInitProvider has not executed. You must call 'activeApp()' manually before calling initialize().");
            final GamebaseException error = GamebaseError.newErrorWithAppendMessage(
                    "GamebaseCore",
                    GamebaseError.ANDROID_ACTIVEAPP_NOT_CALLED,
                    "GamebaseInitProvider has not executed. You must call 'activeApp()' manually before calling initialize().",
                    new IllegalStateException("GamebaseInitProvider has not executed. You must call 'activeApp()' manually before calling initialize().")
            );
            callback1.onCallback(null, error);
            return;
        }

        // The flag drops to false before re-launching, so API facades refuse calls until this new
        // launch succeeds. It stays false if the new launch fails.
        if (isInitialized()) {
            Logger.w("GamebaseCore", "It has already been initialized.");
            initialized = false;
        }

        // Version logging for diagnostics only; it has no effect on state.
        Logger.d("GamebaseCore", "Gamebase SDK Version: " + Gamebase.getSDKVersion());
        Logger.d("GamebaseCore", "TOAST SDK Version: " + ToastSdk.getSdkVersion());

        // System info is filled from the configuration before getServerUrl() is read on the
        // WebSocket line below.
        GamebaseSystemInfo.getInstance().setAppId(configuration.getAppId());
        GamebaseSystemInfo.getInstance().setAppVersion(configuration.getAppVersion());
        GamebaseSystemInfo.getInstance().setZoneType(configuration.getZoneType());
        GamebaseSystemInfo.getInstance().setGameEngine(configuration.getGameEngine());
        GamebaseSystemInfo.getInstance().setServerApiVersion(configuration.getServerApiVersion());
        GamebaseSystemInfo.getInstance().setStoreCode(configuration.getStoreCode());
        // The whole configuration object is stored as well, in addition to the individual fields
        // set above.
        GamebaseSystemInfo.getInstance().setConfiguration(configuration);

        // The server push foreground tracker is added to the lifecycle tracker on every initialize
        // call.
        GamebaseLifecycleTracker.getInstance().addListener(
                GamebaseServerPushEventManager.getInstance().getForegroundTracker());
        // The WebSocket manager receives the shared scheduler, so getScheduler() creates it here
        // on the first initialize.
        GamebaseWebSocketManager.getInstance().initialize(GamebaseSystemInfo.getInstance().getServerUrl(), getScheduler());

        // Fetches the singletons and creates fresh analytics and contact managers before any of
        // them are used below.
        createManagers();

        // Set before launching starts so that languageSettings, added as a launching listener
        // below, already holds the configured code.
        languageSettings.setDisplayLanguageCode(configuration.getDisplayLanguageCode());

        // The launching-status popup is shown only when both switches are on. For example
        // enablePopup true with enableLaunchingStatusPopup false passes false.
        launchingManager.initialize(configuration.getUIPopupConfiguration().enablePopup && configuration.getUIPopupConfiguration().enableLaunchingStatusPopup);

        // Clearing first keeps each initialize from stacking another copy of these five listeners
        // on the shared GamebaseLaunchingManager singleton.
        launchingManager.clearLaunchingListeners();
        launchingManager.addLaunchingListener(preferenceStore);
        launchingManager.addLaunchingListener(launchingListener);
        launchingManager.addLaunchingListener(authManager);
        launchingManager.addLaunchingListener(initManager);
        launchingManager.addLaunchingListener(languageSettings);

        // A connection error ends the chain with null data. Launching starts only after the
        // connection succeeds.
        networkManager.connect(new com.pridalio.android.gamebase.base.websocket.LaunchingCallback() {
            @Override
            public void onLaunchingResult(com.pridalio.android.gamebase.base.websocket.LaunchingResult result, GamebaseException error) {
                if (error != null) {
                    callback1.onCallback(null, error);
                    return;
                }

                // Launching needs the activity, and it runs only inside the connection callback.
                launchingManager.startLaunching(activity, new GamebaseDataCallback<LaunchingInfo>() {
                    @Override
                    public void onCallback(LaunchingInfo data, GamebaseException error) {
                        // On a launching error, any launching info received is still handed to the
                        // caller with the error.
                        if (error != null) {
                            callback1.onCallback(data, error);
                            return;
                        }

                        // Modules are wired before the flag is set, so a facade that sees
                        // initialized true also sees iapManager, pushManager and the reporter
                        // assigned.
                        initializeModules(activity, configuration);

                        // success in initializing
                        initialized = true;
                        // The success callback fires after the flag is true, so the caller can use
                        // the API classes from inside it.
                        callback1.onCallback(data, null);
                    }
                });
            }
        });
    }

    /**
     * Takes effect once per process: once appContext is set, later calls only log and return.
     * appContext is assigned last, so if any step below throws, the next call runs every step
     * again.
     */
    void activeApp(Context context) {
        Logger.d("GamebaseCore", "Gamebase.activeApp()");

        Preconditions.checkNotNull(context, "newContext");

        // Only the application context is kept, so no activity is held by this long-lived
        // singleton.
        Context applicationContext = context.getApplicationContext();

        Preconditions.checkNotNull(applicationContext, "applicationContext");

        if (appContext != null) {
            Logger.v("GamebaseCore", "activeApp() is already called before.");
            return;
        }

        // Runs after the already-called check, so it only applies on the first effective call.
        Preconditions.checkNotInitialized(applicationContext, false);

        GamebaseLogger.initLogPrefix();

        // System info gets languageSettings before the language object itself is initialized on
        // the next line.
        GamebaseSystemInfo.getInstance().initialize(applicationContext, languageSettings);

        languageSettings.initialize(applicationContext);

        PreferencesUtil.initialize(applicationContext);

        // The application context is cast to Application, which the lifecycle tracker needs for
        // tracking.
        GamebaseLifecycleTracker.getInstance().startTracking((Application) applicationContext);

        ToastSdk.initialize(applicationContext);

        GamebaseNetworkManager.getInstance().initialize(applicationContext);

        // Setting this marks activeApp as done and unblocks initialize().
        appContext = applicationContext;
    }

    /**
     * Reflects only the last initialize: false before any success and during any re-initialize.
     */
    boolean isInitialized() {
        return initialized;
    }

    /**
     * Null until activeApp() completes.
     */
    public Context getContext() {
        return appContext;
    }

    /**
     * Created on first use and kept afterwards. The WebSocket manager and GamebaseHeartbeat both
     * receive this same instance.
     */
    ScheduledExecutorService getScheduler() {
        if (scheduler == null) {
            Logger.v("GamebaseCore", "new ScheduledThreadPoolExecutor(" + "size:" + poolSize + ")");
            scheduler = new ScheduledThreadPoolExecutor(poolSize);
        }
        return scheduler;
    }

    /**
     * Retained at runtime and allowed on constructors and methods. Each method below that carries
     * it also performs its own isInitialized() check.
     */
    @Retention(RetentionPolicy.RUNTIME)
    @Target({ElementType.CONSTRUCTOR, ElementType.METHOD})
    private @interface NotInitializedGuard {
        // Message for calls made before Gamebase is initialized.
        String message() default "Gamebase is not initialized. Please initialize Gamebase first.";
    }

    /**
     * A class to provide flag settings.
     */
    public static final class FlagApi {
        /**
         * Works before activeApp or initialize because preferenceStore exists from construction.
         */
        @SuppressWarnings("unused")
        static void setEnabled(boolean enabled) {
            GamebaseCore.getInstance().preferenceStore.setDebugMode(enabled);
        }

        /**
         * Reads the same debug-mode flag that setEnabled writes.
         */
        public static boolean isEnabled() {
            return GamebaseCore.getInstance().preferenceStore.isDebugMode();
        }
    }

    /**
     * Provide Gamebase language information of the SDK.
     */
    public static class LanguageApi {
        /**
         * Returns null when not initialized, even though languageSettings already holds the
         * configured code at that point.
         */
        @Nullable
        public static String getDisplayLanguage() {
            if (!GamebaseCore.getInstance().isInitialized()) {
                Logger.w("GamebaseCore", "Gamebase is not initialized. Please initialize Gamebase first.");
                return null;
            }

            return GamebaseCore.getInstance().languageSettings.getDisplayLanguageCode();
        }

        /**
         * Before initialization the code is dropped after a warning, and nothing is returned to
         * signal it.
         */
        public static void setDisplayLanguage(String languageCode) {
            if (!GamebaseCore.getInstance().isInitialized()) {
                Logger.w("GamebaseCore", "Gamebase is not initialized. Please initialize Gamebase first.");
                return;
            }
            
            GamebaseCore.getInstance().languageSettings.setDisplayLanguageCode(languageCode);
        }
    }

    public static class PopupApi {
        @NotInitializedGuard
        public static void showPopup(@NonNull Activity activity, GamebaseCallback popupCallback) {
            if (!GamebaseCore.getInstance().isInitialized()) {
                Logger.w("GamebaseCore", "Gamebase is not initialized. Please initialize Gamebase first.");

                popupCallback.onCallback(GamebaseError.newError("com.pridalio.android.gamebase.GamebaseCore", GamebaseError.NOT_INITIALIZED));
                return;
            }

            GamebaseCore.getInstance().initManager.show(activity, popupCallback);
        }
    }

    public static class UserDataApi {
        @NotInitializedGuard
        static void setGameUserData(GameUserData userData) {
            if (!GamebaseCore.getInstance().isInitialized()) {
                Logger.w("GamebaseCore", "setGameUserData() : Gamebase is not initialized. Please initialize Gamebase first.");
            }else {
                GamebaseCore.getInstance().userDataManager.setGameUserData(userData);
            }
        }

        @NotInitializedGuard
        static void traceLevelUp(LevelUpData data) {
            if (!GamebaseCore.getInstance().isInitialized()) {
                Logger.w("GamebaseCore", "traceLevelUp() : Gamebase is not initialized. Please initialize Gamebase first.");
            }else {
                GamebaseCore.getInstance().userDataManager.setLevelUpData(data);
            }
        }
    }

    /**
     * The query methods return null when not initialized. Each async method sends the caller's
     * callback first, then a matching reporter event when eventReporter exists. Most login and
     * mapping calls first fetch a fresh launching status and stop with AUTH_NOT_PLAYABLE when its
     * code is outside 200 to 299.
     */
    public static final class AuthApi {
        @NotInitializedGuard
        @Nullable
        static String getUserId() {
            if (!GamebaseCore.getInstance().isInitialized()) {
                Logger.w("GamebaseCore", "getUserID() : Gamebase is not initialized. Please initialize Gamebase first.");
                return null;
            }

            return GamebaseCore.getInstance().authManager.getUserId();
        }

        @NotInitializedGuard
        static String getAuthProviderUserId(String providerName) {
            if (!GamebaseCore.getInstance().isInitialized()) {
                Logger.w("GamebaseCore", "getAuthProviderUserID() : Gamebase is not initialized. Please initialize Gamebase first.");
                return null;
            }

            if (providerName == null) {
                return null;
            }

            return GamebaseCore.getInstance().authManager.getAuthProviderUserId(providerName.toLowerCase());
        }

        @NotInitializedGuard
        @Nullable
        public static String getAccessToken() {
            if (!GamebaseCore.getInstance().isInitialized()) {
                Logger.w("GamebaseCore", "getAccessToken() : Gamebase is not initialized. Please initialize Gamebase first.");
                return null;
            }

            return GamebaseCore.getInstance().authManager.getAccessToken();
        }

        @NotInitializedGuard
        static String getAuthProviderAccessToken(String providerName) {
            if (!GamebaseCore.getInstance().isInitialized()) {
                Logger.w("GamebaseCore", "getAuthProviderAccessToken() : Gamebase is not initialized. Please initialize Gamebase first.");
                return null;
            }

            if (providerName == null || providerName.isEmpty()) {
                return null;
            }

            return GamebaseCore.getInstance().authManager.getAuthProviderAccessToken(providerName.toLowerCase());
        }

        @NotInitializedGuard
        static String getLastLoggedInProvider() {
            if (!GamebaseCore.getInstance().isInitialized()) {
                Logger.w("GamebaseCore", "getLastLoggedInProvider() : Gamebase is not initialized. Please initialize Gamebase first.");
                return null;
            }

            return GamebaseCore.getInstance().authManager.getLastLoggedInProvider();
        }

        @NotInitializedGuard
        static void issueTransferAccount(GamebaseDataCallback<TransferAccountInfo> callback) {
            if (!GamebaseCore.getInstance().isInitialized()) {
                Logger.w("GamebaseCore", "issueTransferAccount() : Gamebase is not initialized. Please initialize Gamebase first.");

                final GamebaseException error = GamebaseError.newError("com.pridalio.android.gamebase.GamebaseCore", GamebaseError.NOT_INITIALIZED);
                if (callback != null) {
                    callback.onCallback(null, error);
                }

                if (GamebaseCore.getInstance().eventReporter != null) {
                    GamebaseCore.getInstance().eventReporter.onIssueTransferAccount((TransferAccountInfo)null, error);
                }
                return;
            }

            GamebaseCore.getInstance().authManager.issueTransferAccount(new GamebaseDataCallback<TransferAccountInfo>() {
                @Override
                public void onCallback(TransferAccountInfo transferAccountInfo, GamebaseException error) {
                    if (callback != null) {
                        callback.onCallback(transferAccountInfo, error);
                    }

                    if (GamebaseCore.getInstance().eventReporter != null) {
                        GamebaseCore.getInstance().eventReporter.onIssueTransferAccount(transferAccountInfo, error);
                    }
                }
            });
        }

        @NotInitializedGuard
        static void queryTransferAccount(GamebaseDataCallback<TransferAccountInfo> callback) {
            if (!GamebaseCore.getInstance().isInitialized()) {
                Logger.w("GamebaseCore", "queryTransferAccount() : Gamebase is not initialized. Please initialize Gamebase first.");
                
                final GamebaseException error = GamebaseError.newError("com.pridalio.android.gamebase.GamebaseCore", GamebaseError.NOT_INITIALIZED);
                if (callback != null) {
                    callback.onCallback(null, error);
                }

                if (GamebaseCore.getInstance().eventReporter != null) {
                    GamebaseCore.getInstance().eventReporter.onQueryTransferAccount((TransferAccountInfo)null, error);
                }
                return;
            }

            GamebaseCore.getInstance().authManager.queryTransferAccount(new GamebaseDataCallback<TransferAccountInfo>() {
                @Override
                public void onCallback(TransferAccountInfo transferAccountInfo, GamebaseException error) {
                    if (callback != null) {
                        callback.onCallback(transferAccountInfo, error);
                    }

                    if (GamebaseCore.getInstance().eventReporter != null) {
                        GamebaseCore.getInstance().eventReporter.onQueryTransferAccount(transferAccountInfo, error);
                    }
                }
            });
        }

        @NotInitializedGuard
        static void renewTransferAccount(final TransferAccountRenewConfiguration configuration, GamebaseDataCallback<TransferAccountInfo> callback) {
            if (!GamebaseCore.getInstance().isInitialized()) {
                Logger.w("GamebaseCore", "renewTransferAccount() : Gamebase is not initialized. Please initialize Gamebase first.");

                final GamebaseException error = GamebaseError.newError("com.pridalio.android.gamebase.GamebaseCore", GamebaseError.NOT_INITIALIZED);
                if (callback != null) {
                    callback.onCallback(null, error);
                }

                if (GamebaseCore.getInstance().eventReporter != null) {
                    GamebaseCore.getInstance().eventReporter.onRenewTransferAccount(configuration, null, error);
                }
                return;
            }

            GamebaseCore.getInstance().authManager.renewTransferAccount(configuration, new GamebaseDataCallback<TransferAccountInfo>() {
                @Override
                public void onCallback(TransferAccountInfo transferAccountInfo, GamebaseException error) {
                    if (callback != null) {
                        callback.onCallback(transferAccountInfo, error);
                    }

                    if (GamebaseCore.getInstance().eventReporter != null) {
                        GamebaseCore.getInstance().eventReporter.onRenewTransferAccount(configuration, transferAccountInfo, error);
                    }
                }
            });
        }

        @NotInitializedGuard
        static void transferAccountWithIdPLogin(final String providerName, final String token, GamebaseDataCallback<AuthToken> callback) {
            if (!GamebaseCore.getInstance().isInitialized()) {
                Logger.w("GamebaseCore", "transferAccountWithIdPLogin() : Gamebase is not initialized. Please initialize Gamebase first.");

                final GamebaseException error = GamebaseError.newError("com.pridalio.android.gamebase.GamebaseCore", GamebaseError.NOT_INITIALIZED);
                if (callback != null) {
                    callback.onCallback(null, error);
                }

                if (GamebaseCore.getInstance().eventReporter != null) {
                    GamebaseCore.getInstance().eventReporter.onTransferAccountWithIdPLogin(providerName, (AuthToken)null, error);
                }
                return;
            }

            GamebaseCore.getInstance().authManager.transferAccountWithIdPLogin(providerName, token, new GamebaseDataCallback<AuthToken>() {
                @Override
                public void onCallback(AuthToken authToken, GamebaseException error) {
                    if (callback != null) {
                        callback.onCallback(authToken, error);
                    }

                    if (GamebaseCore.getInstance().eventReporter != null) {
                        GamebaseCore.getInstance().eventReporter.onTransferAccountWithIdPLogin(providerName, authToken, error);
                    }
                }
            });
        }

        @NotInitializedGuard
        static List<String> getAuthMappingList() {
            if (!GamebaseCore.getInstance().isInitialized()) {
                Logger.w("GamebaseCore", "getAuthMappingList() : Gamebase is not initialized. Please initialize Gamebase first.");

                return null;
            }

            return GamebaseCore.getInstance().authManager.getAuthMappingList();
        }

        @NotInitializedGuard
        static void removeMapping(@NonNull Activity activity, final String providerName, @Nullable final GamebaseCallback callback) {
            if (!GamebaseCore.getInstance().isInitialized()) {
                Logger.w("GamebaseCore", "removeMapping() : Gamebase is not initialized. Please initialize Gamebase first.");

                final GamebaseException error = GamebaseError.newError("com.pridalio.android.gamebase.GamebaseCore", GamebaseError.NOT_INITIALIZED);
                if (callback != null) {
                    callback.onCallback(error);
                }

                return;
            }

            GamebaseCore.getInstance().launchingManager.requestLaunchingStatus(new GamebaseDataCallback<LaunchingStatus>() {
                @Override
                public void onCallback(LaunchingStatus launchingStatus, GamebaseException error) {
                    if (error != null) {
                        if (callback != null) {
                            callback.onCallback(error);
                        }
                        return;
                    }
                    // launchingStatus is dereferenced only after a null error, so this relies on
                    // the launching manager supplying a status whenever it reports no error.
                    if (!isSuccessStatus(launchingStatus.getCode())) {
                        final GamebaseException exception = GamebaseError.newError(
                                "Launching",
                                GamebaseError.AUTH_NOT_PLAYABLE,
                                new GamebaseException(
                                        "Launching",
                                        launchingStatus.getCode(),
                                        launchingStatus.getMessage()));

                        if (callback != null) {
                            callback.onCallback(exception);
                        }

                        return;
                    }

                    // Reached only when the status code is within 200 to 299. The provider name
                    // goes to the auth manager as given.
                    GamebaseCore.getInstance().authManager.removeMapping(activity, providerName, callback);
                }
            });
        }

        @NotInitializedGuard
        static void addMappingByProfile(@NonNull Activity activity, @NonNull Map<String, Object> profileMap, @NonNull String providerName, @Nullable GamebaseDataCallback<AuthToken> callback) {
            if (!GamebaseCore.getInstance().isInitialized()) {
                Logger.w("GamebaseCore", "addMappingForcibly() : Gamebase is not initialized. Please initialize Gamebase first.");

                final GamebaseException error = GamebaseError.newError("com.pridalio.android.gamebase.GamebaseCore", GamebaseError.NOT_INITIALIZED);
                if (callback != null) {
                    callback.onCallback(null, error);
                }

                if (GamebaseCore.getInstance().eventReporter != null) {
                    GamebaseCore.getInstance().eventReporter.onAddMappingForciblyWithCredential(providerName, profileMap, error);
                }
                return;
            }

            GamebaseCore.getInstance().launchingManager.requestLaunchingStatus(new GamebaseDataCallback<LaunchingStatus>() {
                @Override
                public void onCallback(LaunchingStatus launchingStatus, GamebaseException error) {
                    if (error != null) {
                        if (callback != null) {
                            callback.onCallback(null, error);
                        }

                        if (GamebaseCore.getInstance().eventReporter != null) {
                            GamebaseCore.getInstance().eventReporter.onAddMappingForciblyWithCredential(providerName, profileMap, error);
                        }

                        return;
                    }

                    if (!isSuccessStatus(launchingStatus.getCode())) {
                        final GamebaseException exception = GamebaseError.newError(
                                "Launching",
                                GamebaseError.AUTH_NOT_PLAYABLE,
                                new GamebaseException(
                                        "Launching",
                                        launchingStatus.getCode(),
                                        launchingStatus.getMessage()));

                        if (callback != null) {
                            callback.onCallback(null, exception);
                        }

                        if (GamebaseCore.getInstance().eventReporter != null) {
                            GamebaseCore.getInstance().eventReporter.onAddMappingForciblyWithCredential(providerName, profileMap, exception);
                        }

                        return;
                    }

                    // The credential is built here, inside the status callback, so a failed status
                    // check never builds one.
                    AuthCredential credential =  new AuthCredential(profileMap);

                    GamebaseCore.getInstance().authManager.addMappingForciblyWithCredential(activity, credential, providerName, new GamebaseDataCallback<AuthToken>() {
                        @Override
                        public void onCallback(AuthToken authToken, GamebaseException error) {
                            if (callback != null) {
                                callback.onCallback(authToken, error);
                            }

                            if (GamebaseCore.getInstance().eventReporter != null) {
                                GamebaseCore.getInstance().eventReporter.onAddMappingForciblyWithCredential(providerName, profileMap, error);
                            }
                        }
                    });
                }
            });
        }

        @NotInitializedGuard
        static void addMapping(@NonNull Activity activity, final String providerName, @Nullable final Map<String, Object> profileMap, @Nullable GamebaseDataCallback<AuthToken> callback) {
            if (!GamebaseCore.getInstance().isInitialized()) {
                Logger.w("GamebaseCore", "addMapping() : Gamebase is not initialized. Please initialize Gamebase first.");

                final GamebaseException error = GamebaseError.newError("com.pridalio.android.gamebase.GamebaseCore", GamebaseError.NOT_INITIALIZED);
                if (callback != null) {
                    callback.onCallback(null, error);
                }

                if (GamebaseCore.getInstance().eventReporter != null) {
                    GamebaseCore.getInstance().eventReporter.onAddMapping(providerName, profileMap, error);
                }
                return;
            }

            GamebaseCore.getInstance().launchingManager.requestLaunchingStatus(new GamebaseDataCallback<LaunchingStatus>() {
                @Override
                public void onCallback(LaunchingStatus launchingStatus, GamebaseException error) {
                    if (error != null) {
                        if (callback != null) {
                            callback.onCallback(null, error);
                        }

                        if (GamebaseCore.getInstance().eventReporter != null) {
                            GamebaseCore.getInstance().eventReporter.onAddMapping(providerName, profileMap, error);
                        }

                        return;
                    }

                    if (!isSuccessStatus(launchingStatus.getCode())) {
                        final GamebaseException exception = GamebaseError.newError(
                                "Launching",
                                GamebaseError.AUTH_NOT_PLAYABLE,
                                new GamebaseException(
                                        "Launching",
                                        launchingStatus.getCode(),
                                        launchingStatus.getMessage()));

                        if (callback != null) {
                            callback.onCallback(null, exception);
                        }

                        if (GamebaseCore.getInstance().eventReporter != null) {
                            GamebaseCore.getInstance().eventReporter.onAddMapping(providerName, profileMap, exception);
                        }

                        return;
                    }

                    GamebaseCore.getInstance().authManager.addMapping(activity, providerName, false, profileMap, new GamebaseDataCallback<AuthToken>() {
                        @Override
                        public void onCallback(AuthToken authToken, GamebaseException error) {
                            if (callback != null) {
                                callback.onCallback(authToken, error);
                            }

                            if (GamebaseCore.getInstance().eventReporter != null) {
                                GamebaseCore.getInstance().eventReporter.onAddMapping(providerName, profileMap, error);
                            }
                        }
                    });
                }
            });
        }

        @NotInitializedGuard
        static void addMappingWithMap(@NonNull Activity activity, @NonNull Map<String, Object> profileMap, @Nullable GamebaseDataCallback<AuthToken> callback) {
            if (!GamebaseCore.getInstance().isInitialized()) {
                Logger.w("GamebaseCore", "addMapping() : Gamebase is not initialized. Please initialize Gamebase first.");

                final GamebaseException error = GamebaseError.newError("com.pridalio.android.gamebase.GamebaseCore", GamebaseError.NOT_INITIALIZED);
                if (callback != null) {
                    callback.onCallback(null, error);
                }

                if (GamebaseCore.getInstance().eventReporter != null) {
                    GamebaseCore.getInstance().eventReporter.onAddMappingWithCredential(profileMap, error);
                }
                return;
            }

            GamebaseCore.getInstance().launchingManager.requestLaunchingStatus(new GamebaseDataCallback<LaunchingStatus>() {
                @Override
                public void onCallback(LaunchingStatus launchingStatus, GamebaseException error) {
                    if (error != null) {
                        if (callback != null) {
                            callback.onCallback(null, error);
                        }

                        if (GamebaseCore.getInstance().eventReporter != null) {
                            GamebaseCore.getInstance().eventReporter.onAddMappingWithCredential(profileMap, error);
                        }

                        return;
                    }

                    if (!isSuccessStatus(launchingStatus.getCode())) {
                        final GamebaseException exception = GamebaseError.newError(
                                "Launching",
                                GamebaseError.AUTH_NOT_PLAYABLE,
                                new GamebaseException(
                                        "Launching",
                                        launchingStatus.getCode(),
                                        launchingStatus.getMessage()));

                        if (callback != null) {
                            callback.onCallback(null, exception);
                        }

                        if (GamebaseCore.getInstance().eventReporter != null) {
                            GamebaseCore.getInstance().eventReporter.onAddMappingWithCredential(profileMap, exception);
                        }

                        return;
                    }

                    AuthCredential credential = new AuthCredential(profileMap);

                    GamebaseCore.getInstance().authManager.addMappingWithCredential(activity, false, credential, new GamebaseDataCallback<AuthToken>() {
                        @Override
                        public void onCallback(AuthToken authToken, GamebaseException error) {
                            if (callback != null) {
                                callback.onCallback(authToken, error);
                            }

                            if (GamebaseCore.getInstance().eventReporter != null) {
                                GamebaseCore.getInstance().eventReporter.onAddMappingWithCredential(profileMap, error);
                            }
                        }
                    });
                }
            });
        }

        @NotInitializedGuard
        public static void login(@NonNull Activity activity, String providerName, @Nullable Map<String, Object> profileMap, @Nullable GamebaseDataCallback<AuthToken> callback) {
            if (!GamebaseCore.getInstance().isInitialized()) {
                Logger.w("GamebaseCore", "login() : Gamebase is not initialized. Please initialize Gamebase first.");

                final GamebaseException error = GamebaseError.newError("com.pridalio.android.gamebase.GamebaseCore", GamebaseError.NOT_INITIALIZED);
                if (callback != null) {
                    callback.onCallback(null, error);
                }

                if (GamebaseCore.getInstance().eventReporter != null) {
                    GamebaseCore.getInstance().eventReporter.onLogin(providerName, profileMap, error);
                }
                return;
            }

            GamebaseCore.getInstance().launchingManager.requestLaunchingStatus(new GamebaseDataCallback<LaunchingStatus>() {
                @Override
                public void onCallback(LaunchingStatus launchingStatus, GamebaseException error) {
                    if (error != null) {
                        if (callback != null) {
                            callback.onCallback(null, error);
                        }

                        if (GamebaseCore.getInstance().eventReporter != null) {
                            GamebaseCore.getInstance().eventReporter.onLogin(providerName, profileMap, error);
                        }

                        return;
                    }

                    if (!isSuccessStatus(launchingStatus.getCode())) {
                        final GamebaseException exception = GamebaseError.newError(
                                "Launching",
                                GamebaseError.AUTH_NOT_PLAYABLE,
                                new GamebaseException(
                                        "Launching",
                                        launchingStatus.getCode(),
                                        launchingStatus.getMessage()));

                        if (callback != null) {
                            callback.onCallback(null, exception);
                        }

                        if (GamebaseCore.getInstance().eventReporter != null) {
                            GamebaseCore.getInstance().eventReporter.onLogin(providerName, profileMap, exception);
                        }

                        return;
                    }

                    // Lower-cased inside the status callback, just before the auth manager call.
                    String lowerCaseProviderName = providerName.toLowerCase();
                    GamebaseCore.getInstance().authManager.login(activity, lowerCaseProviderName, profileMap, new GamebaseDataCallback<AuthToken>() {
                        @Override
                        public void onCallback(AuthToken authToken, GamebaseException error) {
                            if (callback != null) {
                                callback.onCallback(authToken, error);
                            }

                            if (GamebaseCore.getInstance().eventReporter != null) {
                                GamebaseCore.getInstance().eventReporter.onLogin(providerName, profileMap, error);
                            }
                        }
                    });
                }
            });
        }

        @NotInitializedGuard
        public static void loginWithMap(@NonNull Activity activity, @NonNull Map<String, Object> profileMap, @Nullable GamebaseDataCallback<AuthToken> callback) {
            if (!GamebaseCore.getInstance().isInitialized()) {
                Logger.w("GamebaseCore", "login() : Gamebase is not initialized. Please initialize Gamebase first.");

                final GamebaseException error = GamebaseError.newError("com.pridalio.android.gamebase.GamebaseCore", GamebaseError.NOT_INITIALIZED);
                if (callback != null) {
                    callback.onCallback(null, error);
                }

                return;
            }

            GamebaseCore.getInstance().launchingManager.requestLaunchingStatus(new GamebaseDataCallback<LaunchingStatus>() {
                @Override
                public void onCallback(LaunchingStatus launchingStatus, GamebaseException error) {
                    if (error != null) {
                        if (callback != null) {
                            callback.onCallback(null, error);
                        }

                        if (GamebaseCore.getInstance().eventReporter != null) {
                            GamebaseCore.getInstance().eventReporter.onLoginWithCredential(profileMap, error);
                        }

                        return;
                    }

                    if (!isSuccessStatus(launchingStatus.getCode())) {
                        final GamebaseException exception = GamebaseError.newError(
                                "Launching",
                                GamebaseError.AUTH_NOT_PLAYABLE,
                                new GamebaseException(
                                        "Launching",
                                        launchingStatus.getCode(),
                                        launchingStatus.getMessage()));

                        if (callback != null) {
                            callback.onCallback(null, exception);
                        }

                        if (GamebaseCore.getInstance().eventReporter != null) {
                            GamebaseCore.getInstance().eventReporter.onLoginWithCredential(profileMap, exception);
                        }

                        return;
                    }

                    // As in addMappingWithMap, the credential comes straight from the profile map
                    // once the status code passes.
                    AuthCredential credential =  new AuthCredential(profileMap);

                    GamebaseCore.getInstance().authManager.loginWithCredential(activity, credential, new GamebaseDataCallback<AuthToken>() {
                        @Override
                        public void onCallback(AuthToken authToken, GamebaseException error) {
                            if (callback != null) {
                                callback.onCallback(authToken, error);
                            }

                            if (GamebaseCore.getInstance().eventReporter != null) {
                                GamebaseCore.getInstance().eventReporter.onLoginWithCredential(profileMap, error);
                            }
                        }
                    });
                }
            });
        }

        @SuppressWarnings("unused")
        @NotInitializedGuard
        static void addMappingForcibly(@NonNull Activity activity, @NonNull final String providerName, @NonNull final String token, @Nullable final Map<String, Object> profileMap, @Nullable GamebaseDataCallback<AuthToken> callback) {
            if (!GamebaseCore.getInstance().isInitialized()) {
                Logger.w("GamebaseCore", "addMappingForcibly() : Gamebase is not initialized. Please initialize Gamebase first.");

                final GamebaseException error = GamebaseError.newError("com.pridalio.android.gamebase.GamebaseCore", GamebaseError.NOT_INITIALIZED);
                if (callback != null) {
                    callback.onCallback(null, error);
                }

                if (GamebaseCore.getInstance().eventReporter != null) {
                    GamebaseCore.getInstance().eventReporter.onAddMappingForcibly(token, providerName, profileMap, error);
                }
                return;
            }

            GamebaseCore.getInstance().launchingManager.requestLaunchingStatus(new GamebaseDataCallback<LaunchingStatus>() {
                @Override
                public void onCallback(LaunchingStatus launchingStatus, GamebaseException error) {
                    if (error != null) {
                        if (callback != null) {
                            callback.onCallback(null, error);
                        }

                        if (GamebaseCore.getInstance().eventReporter != null) {
                            GamebaseCore.getInstance().eventReporter.onAddMappingForcibly(token, providerName, profileMap, error);
                        }

                        return;
                    }

                    if (!isSuccessStatus(launchingStatus.getCode())) {
                        final GamebaseException exception = GamebaseError.newError(
                                "Launching",
                                GamebaseError.AUTH_NOT_PLAYABLE,
                                new GamebaseException(
                                        "Launching",
                                        launchingStatus.getCode(),
                                        launchingStatus.getMessage()
                                )
                        );

                        if (callback != null) {
                            callback.onCallback(null, exception);
                        }

                        if (GamebaseCore.getInstance().eventReporter != null) {
                            GamebaseCore.getInstance().eventReporter.onAddMappingForcibly(token, providerName, profileMap, exception);
                        }

                        return;
                    }

                    GamebaseCore.getInstance().authManager.addMappingForcibly(activity, providerName, token, profileMap, new GamebaseDataCallback<AuthToken>() {
                        @Override
                        public void onCallback(AuthToken authToken, GamebaseException error) {
                            if (callback != null) {
                                callback.onCallback(authToken, error);
                            }

                            if (GamebaseCore.getInstance().eventReporter != null) {
                                GamebaseCore.getInstance().eventReporter.onAddMappingForcibly(token, providerName, profileMap, error);
                            }
                        }
                    });
                }
            });
        }

        @NotInitializedGuard
        public static void logout(@NonNull Activity activity, @Nullable GamebaseCallback callback) {
            if (!GamebaseCore.getInstance().isInitialized()) {
                Logger.w("GamebaseCore", "logout() : Gamebase is not initialized. Please initialize Gamebase first.");

                final GamebaseException error = GamebaseError.newError("com.pridalio.android.gamebase.GamebaseCore", GamebaseError.NOT_INITIALIZED);
                if (callback != null) {
                    callback.onCallback(error);
                }

                if (GamebaseCore.getInstance().eventReporter != null) {
                    GamebaseCore.getInstance().eventReporter.onLogout(error);
                }

                return;
            }

            GamebaseCore.getInstance().authManager.logout(activity, new GamebaseCallback() {
                @Override
                public void onCallback(GamebaseException error) {
                    if (callback != null) {
                        callback.onCallback(error);
                    }

                    if (GamebaseCore.getInstance().eventReporter != null) {
                        GamebaseCore.getInstance().eventReporter.onLogout(error);
                    }
                }
            });
        }

        @NotInitializedGuard
        static void loginForLastLoggedInProvider(@NonNull Activity activity, @Nullable GamebaseDataCallback<AuthToken> callback) {
            if (!GamebaseCore.getInstance().isInitialized()) {
                Logger.w("GamebaseCore", "loginForLastLoggedInProvider() : Gamebase is not initialized. Please initialize Gamebase first.");

                final GamebaseException error = GamebaseError.newError("com.pridalio.android.gamebase.GamebaseCore", GamebaseError.NOT_INITIALIZED);
                if (callback != null) {
                    callback.onCallback(null, error);
                }

                if (GamebaseCore.getInstance().eventReporter != null) {
                    // The provider name reported is read from Gamebase at reporting time, not
                    // captured when the call started.
                    GamebaseCore.getInstance().eventReporter.onLoginForLastLoggedInProvider(Gamebase.getLastLoggedInProvider(), error);
                }
                return;
            }

            // Synchronous check: nothing asynchronous runs before the auth manager call.
            LaunchingStatus launchingStatus = GamebaseCore.getInstance().launchingManager.getLaunchingStatus();
            if (launchingStatus != null && !isSuccessStatus(launchingStatus.getCode())) {
                final GamebaseException exception = new GamebaseException("Launching", launchingStatus.getCode(), launchingStatus.getMessage());
                final GamebaseException error = GamebaseError.newError("Launching", GamebaseError.AUTH_NOT_PLAYABLE, exception);

                if (callback != null) {
                    callback.onCallback(null, error);
                }

                if (GamebaseCore.getInstance().eventReporter != null) {
                    GamebaseCore.getInstance().eventReporter.onLoginForLastLoggedInProvider(Gamebase.getLastLoggedInProvider(), error);
                }
                return;
            }

            GamebaseCore.getInstance().authManager.loginForLastLoggedInProvider(activity, new GamebaseDataCallback<AuthToken>() {
                @Override
                public void onCallback(AuthToken data, GamebaseException error) {
                    if (callback != null) {
                        callback.onCallback(data, error);
                    }

                    if (GamebaseCore.getInstance().eventReporter != null) {
                        GamebaseCore.getInstance().eventReporter.onLoginForLastLoggedInProvider(Gamebase.getLastLoggedInProvider(), error);
                    }
                }
            });
        }

        @NotInitializedGuard
        public static void withdraw(@NonNull Activity activity, @Nullable GamebaseCallback callback) {
            if (!GamebaseCore.getInstance().isInitialized()) {
                Logger.w("GamebaseCore", "withdraw() : Gamebase is not initialized. Please initialize Gamebase first.");

                final GamebaseException error = GamebaseError.newError("com.pridalio.android.gamebase.GamebaseCore", GamebaseError.NOT_INITIALIZED);
                if (callback != null) {
                    callback.onCallback(error);
                }

                if (GamebaseCore.getInstance().eventReporter != null) {
                    GamebaseCore.getInstance().eventReporter.onWithdraw(error);
                }
                return;
            }

            GamebaseCore.getInstance().authManager.withdraw(activity, new GamebaseCallback() {
                @Override
                public void onCallback(GamebaseException error) {
                    if (callback != null) {
                        callback.onCallback(error);
                    }

                    if (GamebaseCore.getInstance().eventReporter != null) {
                        GamebaseCore.getInstance().eventReporter.onWithdraw(error);
                    }
                }
            });
        }

        @NotInitializedGuard
        static BanInfo getBanInfo() {
            if (!GamebaseCore.getInstance().isInitialized()) {
                Logger.w("GamebaseCore", "getBanInfo() : Gamebase is not initialized. Please initialize Gamebase first.");

                return null;
            }

            return GamebaseCore.getInstance().authManager.getBanInfo();
        }

        @NotInitializedGuard
        static AuthProviderProfile getAuthProviderProfile(String providerName) {
            if (!GamebaseCore.getInstance().isInitialized()) {
                Logger.w("GamebaseCore", "getAuthProviderProfile() : Gamebase is not initialized. Please initialize Gamebase first.");

                return null;
            }

            if (providerName == null || providerName.isEmpty()) {
                return null;
            }

            return GamebaseCore.getInstance().authManager.getAuthProviderProfile(providerName.toLowerCase());
        }
    }
    
    /**
     * No initialized check here. pushManager is passed as it is, which is null before the first
     * successful launch.
     */
    public static final class PushApi {
        static void setPushConfiguration(Activity activity, PushConfiguration pushConfiguration, GamebaseCallback callback) {
            ToastPushHelper.registerPush(GamebaseCore.getInstance().pushManager, activity, pushConfiguration, callback);
        }

        static void getPushConfiguration(Activity activity, GamebaseDataCallback<PushConfiguration> callback) {
            // Reads the push configuration through the same pushManager handle that registerPush
            // uses.
            ToastPushHelper.queryPush(GamebaseCore.getInstance().pushManager, activity, callback);
        }

    }

    /**
     * A class to provide IAP APIs.
     */
    public static final class IapApi {
        static void requestActivatedPurchases(final Activity activity, final GamebaseDataCallback<List<PurchasableReceipt>> callback) {
            ToastIapHelper.requestActivatedPurchases(GamebaseCore.getInstance().iapManager, activity, callback);
        }

        static void requestItemListPurchasable(final Activity activity, final GamebaseDataCallback<List<PurchasableItem>> callback) {
            ToastIapHelper.requestItemListPurchasable(GamebaseCore.getInstance().iapManager, activity, callback);
        }

        static void requestItemListOfNotConsumed(final Activity activity, final GamebaseDataCallback<List<PurchasableReceipt>> callback) {
            ToastIapHelper.requestItemListOfNotConsumed(GamebaseCore.getInstance().iapManager, activity, callback);
        }

        static void requestPurchase(final Activity activity, final long gamebaseItemSeq,
                                        final GamebaseDataCallback<PurchasableReceipt> callback) {
            // Purchases by item sequence number, with null passed for the fourth helper argument.
            ToastIapHelper.requestPurchaseByItemSeq(GamebaseCore.getInstance().iapManager, activity, gamebaseItemSeq, null, callback);
        }

        static void requestItemListAtIAPConsole(final Activity activity, final GamebaseDataCallback<List<PurchasableItem>> callback) {
            ToastIapHelper.requestItemListAtIAPConsole(GamebaseCore.getInstance().iapManager, activity, callback);
        }

        static void retryTransaction(final Activity activity, final GamebaseDataCallback<PurchasableRetryTransactionResult> callback) {
            // Delegates to the helper's retry-transaction request with the current manager.
            ToastIapHelper.requestRetryTransaction(GamebaseCore.getInstance().iapManager, activity, callback);
        }
    }

    /**
     * Independent of activeApp and initialize: every method forwards straight to ToastLoggerHelper
     * and reads no GamebaseCore state.
     */
    public static final class LoggerApi {
        public static void initializeLogger(Context context, GamebaseCallback callback) {
            ToastLoggerHelper.initializeWithCallback(context, callback);
        }

        public static void setLoggerConfiguration(Context context, LoggerConfiguration loggerConfiguration) {
            ToastLoggerHelper.initializeWithConfiguration(context, loggerConfiguration);
        }

        static void setLoggerListener(LoggerListener listener) {
            ToastLoggerHelper.setLoggerListener(listener);
        }

        public static void log(@NonNull LogLevel level, String message) {
            ToastLoggerHelper.log(level, message);
        }

        public static void logWithFields(@NonNull LogLevel level, String message, Map<String, String> fields) {
            ToastLoggerHelper.logWithFields(level, message, fields);
        }

        public static void logFormatted(@NonNull LogLevel level, String format, Object... args) {
            ToastLoggerHelper.logFormatted(level, format, args);
        }

        static void setLoggerProperty(String key, Object value) {
            // Exposed as a logger property but stored through the helper's setUserField.
            ToastLoggerHelper.setUserField(key, value);
        }
    }
}
