/*
 * Handles heartbeat observer events. It either answers at once or shows a ban alert and answers
 * once that alert activity is destroyed. handle files the callback and the handler itself under a
 * fresh random stamp in static concurrent maps. resolveCallback removes both entries and calls the
 * callback with the owner's message. A static resolver lets HeartbeatAlertActivity, which only
 * knows the stamp, trigger that resolution later.
 */
package com.pridalio.android.gamebase.observer.heartbeat;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;

import com.pridalio.android.gamebase.GamebaseConfiguration;
import com.pridalio.android.gamebase.GamebaseSystemInfo;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.observer.ObservableActionHandler;
import com.pridalio.android.gamebase.observer.ObserverData;
import com.pridalio.android.gamebase.ui.UIPopupConfiguration;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class HeartbeatObservableActionHandler extends ObservableActionHandler {
    /**
     * Replaced by every new handler's constructor; the resolver forwards to map lookups by stamp,
     * so whichever instance is current can complete any pending stamp.
     */
    private static HeartbeatResolver resolver = null;
    /**
     * Stamp to callback awaiting a result; each entry is removed when its stamp resolves.
     */
    private static Map<String, ResultCallback> pendingCallbacks = new ConcurrentHashMap<>();
    /**
     * The handler that created each stamp, so the message is built from that handler's data.
     */
    private static Map<String, HeartbeatObservableActionHandler> pendingOwners = new ConcurrentHashMap<>();

    public Context context;
    private String stamp;
    public boolean banPopupEnabled;

    public interface HeartbeatResolver {
        void resolve(String stamp);
    }

    /**
     * True only when a configuration and its popup configuration exist and both enablePopup and
     * enableBanPopup are set; otherwise false.
     */
    private boolean isBanPopupEnabled(GamebaseConfiguration configuration) {
        if (configuration != null && configuration.getUIPopupConfiguration() != null) {
            UIPopupConfiguration uiPopupConfiguration = configuration.getUIPopupConfiguration();

            return uiPopupConfiguration.enablePopup && uiPopupConfiguration.enableBanPopup;
        } else {
            return false;
        }
    }

    public HeartbeatObservableActionHandler(ObserverData data) {
        super(data);
        banPopupEnabled = isBanPopupEnabled(GamebaseSystemInfo.getInstance().getConfiguration());
        context = GamebaseSystemInfo.getInstance().getApplicationContext();

        // Overwrites the shared static resolver with one that resolves through this instance.
        resolver = new HeartbeatResolver() {
            @Override
            public void resolve(String stamp) {
                resolveCallback(stamp);
            }
        };
    }

    public static HeartbeatResolver getResolver() {
        return resolver;
    }

    /**
     * Removing both entries makes resolution one-shot, so a repeated stamp finds nothing and calls
     * nothing. The message comes from the owning handler, or from this instance when no owner is
     * recorded.
     */
    private void resolveCallback(String stamp) {
        ResultCallback cb = pendingCallbacks.remove(stamp);
        HeartbeatObservableActionHandler owner = pendingOwners.remove(stamp);

        if (null != cb) {
            Logger.d("HeartbeatObservableActionHandler", "Resolving heartbeat callback.");
            cb.onResult((null != owner ? owner : this).buildMessage());
        }
    }

    private void showBanAlert() {
        // Without a context the activity cannot start, so the callback is resolved at once rather
        // than left pending.
        if (null == context) {
            Logger.e("HeartbeatObservableActionHandler", "Application Context saved at Gamebase is null. Showing Heartbeat activity is halt.");

            resolveCallback(stamp);
        } else {
            // get localized Ban View texts
            String title;
            String message;
            String buttonText;

            // Any failure while looking up the localized texts switches all three texts to fixed
            // defaults.
            try {
                title = GamebaseSystemInfo.getInstance().getGamebaseLanguage().getLocalizedStringValue("ban_title");
                message = GamebaseSystemInfo.getInstance().getGamebaseLanguage().getLocalizedStringValue("ban_user_message");
                buttonText = GamebaseSystemInfo.getInstance().getGamebaseLanguage().getLocalizedStringValue("common_close_button");
            } catch (Exception e) {
                Logger.i("HeartbeatObservableActionHandler", "ServerPushMessage does not have a matched text. Set default text.");

                title = "";
                message = "YOU ARE BANNED USER.";
                buttonText = "OK";
            }

            // start alert activity
            Intent intent = new Intent(context, HeartbeatAlertActivity.class);
            // NEW_TASK is needed because an activity is started from the application context
            // rather than from an activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("alertTitle", title);
            intent.putExtra("alertMessage", message);
            intent.putExtra("alertButtonText", buttonText);
            // Passes the stamp so the activity can resolve this handle call's callback when it is
            // destroyed.
            intent.putExtra("stamp", stamp);

            context.startActivity(intent);
        }
    }

    @Override
    public void handle(@NonNull ResultCallback callback) {
        // Each call gets a new stamp, and both entries are stored before any branch that may
        // resolve them. resolveCallback removes them right away, so storing them afterwards would
        // leave them pending forever.
        stamp = UUID.randomUUID().toString();
        pendingOwners.put(stamp, this);
        pendingCallbacks.put(stamp, callback);

        // Three outcomes: ban popup disabled means an immediate result; code other than 7 also
        // means an immediate result; code 7 with the popup enabled shows the alert and delays the
        // result until the alert activity is destroyed.
        if (!banPopupEnabled) {
            Logger.d("HeartbeatObservableActionHandler", "You set the enableBanpopup to false. Therefore, The Ban Popup would be not shown.");

            resolveCallback(stamp);
        } else {
            if (observerData.code != 7) { // Ban User code
                Logger.d("HeartbeatObservableActionHandler", "Heartbeat code is " + observerData.code + ". Showing Alert would be passed.");

                resolveCallback(stamp);
            } else {
                showBanAlert();
            }
        }
    }
}
