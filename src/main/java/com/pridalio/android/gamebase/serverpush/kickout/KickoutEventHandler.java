/*
 * Handles a kickout server push identified by its stamp. handle registers the callback and this
 * handler under the stamp in static maps, and drops a push whose stamp is still pending. If a user
 * is logged in, it stops the heartbeat, logs out and disconnects the web socket as the data
 * requests. It then either starts KickoutAlertActivity or resolves at once. The activity resolves
 * through getCallback when destroyed, and resolution removes the stamp's entries and calls the
 * callback once with a message built from the owning handler's data.
 */
package com.pridalio.android.gamebase.serverpush.kickout;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;

import com.pridalio.android.gamebase.Gamebase;
import com.pridalio.android.gamebase.GamebaseHeartbeat;
import com.pridalio.android.gamebase.GamebaseSystemInfo;
import com.pridalio.android.gamebase.GamebaseWebSocketManager;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.serverpush.ServerPushData;
import com.pridalio.android.gamebase.serverpush.ServerPushHandler;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class KickoutEventHandler extends ServerPushHandler {
    /**
     * A stamp present here means its kickout is still in progress, and handle ignores any push
     * repeating that stamp.
     */
    private static Map<String, ServerPushHandler.EventCallback> pendingCallbacks =
            new ConcurrentHashMap<>();
    /**
     * The handler that took each stamp, so the event message is built from that handler's data.
     */
    private static Map<String, KickoutEventHandler> pendingOwners = new ConcurrentHashMap<>();
    /**
     * This is the resolver KickoutAlertActivity reaches through getCallback when it is destroyed.
     */
    private static KickoutResolver sharedCallback;

    private String stamp;
    public String userId;
    public Context context;

    public KickoutEventHandler(ServerPushData serverpushData) {
        super(serverpushData);

        // The user id is captured when the handler is constructed. A null id makes handle resolve
        // without any action or popup.
        userId = Gamebase.getUserID();
        context = GamebaseSystemInfo.getInstance().getApplicationContext();

        // Every new handler overwrites this static resolver. The activity resolves through the
        // most recently built handler, and the handler that took the stamp fills the event message.
        sharedCallback = new KickoutResolver() {
            @Override
            public void resolve(String stamp) {
                resolveCallback(stamp);
            }
        };
    }

    private void resolveCallback(String stamp) {
        // Removing the stamp from both maps makes resolution one-shot: a second resolve with the
        // same stamp finds no callback and does nothing. If no owner was recorded, this handler's
        // data builds the message.
        EventCallback callback = pendingCallbacks.remove(stamp);
        KickoutEventHandler owner = pendingOwners.remove(stamp);
        if (callback != null) {
            Logger.d("KickoutEventHandler", "Resolving kickout callback.");
            callback.onEvent((null != owner ? owner : this).createEventMessage());
        }
    }

    public static KickoutResolver getCallback() {
        return sharedCallback;
    }

    /*
        Gamebase 초기화 때 설정한 언어 코드에 해당하는 팝업 메세지를 가져온다.
        Gamebase 초기화 때 설정한 언어 코드와 겜베이스 서버에서 제공 가능한 언어 팩이 매칭되지 않는 경우
        서버에서 지정한 기본 언어에 해당하는 팝업 메세지를 표시하며, 그 마저도 없는 경우에는 exception을 throw 한다.
     */
    @SuppressWarnings("unchecked")
    private String getPopupText(String key) throws Exception {
        // For example, if the display language is "ko" and messages has no "ko" entry but
        // defaultLanguage is "en", the text comes from messages.get("en"). If neither language is
        // present, messageMap stays null and the lookup throws, which showKickoutPopup catches
        // before using its fixed texts.
        String displayLanguage = Gamebase.getDisplayLanguageCode();
        String popupText = "";

        // Without a popup map the text is "", so no exception and no fixed fallback text are used.
        if (serverPushData.popupMap == null) {
            return popupText;
        }

        // Fetch defaultLanguage and messages.
        String defaultLanguage = (String) serverPushData.popupMap.get("defaultLanguage");
        Map<String, Map<String, String>> messages =
                (Map<String, Map<String, String>>) serverPushData.popupMap.get("messages");

        // Fetch messages with displayLanguage.
        Map<String, String> messageMap = messages.get(displayLanguage);
        if (messageMap == null) {
            Logger.i("KickoutEventHandler", "ServerPushMessage does not have the text with displayLanguage(" + displayLanguage + ").");
            Logger.i("KickoutEventHandler", "Instead of the displayLanguage(" + displayLanguage + "), server push default language(" + defaultLanguage + ") will be set.");

            // If not, fetch messages with defaultLanguage.
            messageMap = messages.get(defaultLanguage);
        }
        popupText = messageMap.get(key);

        return popupText;
    }

    private void showKickoutPopup() {
        // With no context the popup can't be started, so the stamp is resolved now and its
        // callback is not left pending.
        if (context == null) {
            Logger.e("KickoutEventHandler", "Application Context saved at Gamebase is null. Showing Kickout activity is halt.");
            resolveCallback(stamp);
            return;
        }

        String title;
        String message;
        String buttonText;

        try {
            title = getPopupText("title");
            message = getPopupText("message");
            buttonText = GamebaseSystemInfo.getInstance().getGamebaseLanguage().getLocalizedStringValue("common_close_button");
        } catch (Exception e) {
            Logger.i("KickoutEventHandler", "ServerPushMessage does not have a matched text. Set default text.");
            title = "";
            message = "YOU KICKED OUT.";
            buttonText = "OK";
        }

        Intent intent = new Intent(context, KickoutAlertActivity.class);
        // setFlags replaces any earlier flags before NEW_TASK is added. NEW_TASK is required
        // because the activity is started from the application context rather than an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("alertTitle", title);
        intent.putExtra("alertMessage", message);
        intent.putExtra("alertButtonText", buttonText);
        // The stamp travels to the activity so that, when destroyed, it resolves this kickout's
        // entries.
        intent.putExtra("stamp", stamp);
        context.startActivity(intent);
    }

    private void disconnectIfRequested() {
        if (serverPushData.isDisconnect) {
            GamebaseWebSocketManager.getInstance().disconnect();
        }
    }

    private void stopHeartbeatIfRequested() {
        if (serverPushData.isStopHeartbeat) {
            GamebaseHeartbeat.getInstance().stop();
        }
    }

    private boolean isPopupEnabled() {
        return serverPushData.isPopup;
    }

    private void logoutIfRequested() {
        if (serverPushData.isLogout) {
            if (context == null) {
                Logger.e("KickoutEventHandler", "Application Context saved at Gamebase is null. Showing Kickout activity is halt.");
            } else {
                Gamebase.logout(null, null);
            }
        }
    }

    @Override
    public void handle(@NonNull ServerPushHandler.EventCallback callback) {
        // The duplicate check and the two puts run under this handler's lock. The owner is stored
        // before the callback so resolution can find it.
        synchronized (this) {
            String receivedStamp = serverPushData.stamp;

            if (pendingCallbacks.containsKey(receivedStamp)) {
                Logger.d("KickoutEventHandler", "KickoutMessage is already arrived and is on the process.This event is ignored until all processes will be finished.");
                return;
            }

            stamp = receivedStamp;
            pendingOwners.put(receivedStamp, this);
            pendingCallbacks.put(receivedStamp, callback);
        }

        // 유저가 로그인 되어 있지 않은 상태에서는 킥아웃 팝업을 표시하지 않는다.
        if (userId == null) {
            // A stamp resolved here is removed at once, so a later push with the same stamp is
            // handled again.
            resolveCallback(stamp);
            return;
        }

        // Each step runs only if its flag is set in the data, in this order: heartbeat, then
        // logout, then web socket.
        stopHeartbeatIfRequested();
        logoutIfRequested();
        disconnectIfRequested();

        // When the popup is shown, resolution waits until KickoutAlertActivity is destroyed;
        // otherwise it happens immediately.
        if (isPopupEnabled()) {
            showKickoutPopup();
        } else {
            Logger.d("KickoutEventHandler", "You set the enableKickoutPopup to false. Therefore, The Kickout Popup would be not shown.");
            resolveCallback(stamp);
        }
    }

    /**
     * Called with a stamp to fire and clear that stamp's pending callback.
     */
    public interface KickoutResolver {
        void resolve(String stamp);
    }
}
