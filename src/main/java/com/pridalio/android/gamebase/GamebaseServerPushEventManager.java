/*
 * Singleton that receives server push data and tells its raw-data listeners right away. Each push
 * is also turned into a handler whose result message goes to the registered ServerPushEvents on
 * the main thread. While the app is in the background, handlers wait in pendingEvents and run when
 * the app returns to the foreground. ForegroundTracker changes state only once
 * getForegroundTracker's listener is registered with a lifecycle source; until then it reports
 * foreground. The listener and event sets are copy-on-write.
 */
package com.pridalio.android.gamebase;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;

import com.pridalio.android.gamebase.base.ActivityLifecycleTracker;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.internal.listeners.UpdateListener;
import com.pridalio.android.gamebase.serverpush.ServerPushData;
import com.pridalio.android.gamebase.serverpush.ServerPushEvent;
import com.pridalio.android.gamebase.serverpush.ServerPushEventMessage;
import com.pridalio.android.gamebase.serverpush.ServerPushHandler;
import com.pridalio.android.gamebase.serverpush.ServerPushHandlerFactory;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

final class GamebaseServerPushEventManager {

    public static GamebaseServerPushEventManager getInstance() {
        return ServerPushEventManagerHolder.instance;
    }

    private static class ServerPushEventManagerHolder {
        private static final GamebaseServerPushEventManager instance = new GamebaseServerPushEventManager();
    }

    private CopyOnWriteArraySet<UpdateListener> serverPushListeners;
    private Set<ServerPushEvent> serverPushEvents = new CopyOnWriteArraySet<>();

    public ServerPushHandlerFactory eventFactory;

    private void notifyListeners(@NonNull ServerPushData serverPushData) {
        for (UpdateListener listener : serverPushListeners) {
            listener.onUpdate(serverPushData);
        }
    }

    private GamebaseServerPushEventManager() {
        serverPushListeners = new CopyOnWriteArraySet<>();
        eventFactory = new ServerPushHandlerFactory();
    }

    /**
     * Adding an existing listener again leaves a single entry.
     */
    public void addServerPushListener(UpdateListener callback) {
        serverPushListeners.add(callback);
    }

    private class ForegroundTracker implements ActivityLifecycleTracker.ForegroundListener {

        /**
         * Starts as true, so pushes are handled at once before any lifecycle callback arrives.
         */
        private boolean inForeground = true;

        @Override
        public void onEnterForeground() {
            inForeground = true;
            // The flag is set before flushing, so pushes arriving from now on are handled directly
            // instead of queued.
            flushPendingEvents();
        }

        @Override
        public void onEnterBackground() {
            inForeground = false;
        }

        public boolean isInForeground() {
            return inForeground;
        }
    }

    private ForegroundTracker foregroundTracker = new ForegroundTracker();
    /**
     * Plain list kept in arrival order, so queued handlers run first in, first out.
     */
    private List<ServerPushHandler> pendingEvents = new ArrayList<>();

    public void onServerPushReceived(@NonNull final ServerPushData serverPushData) {
        // The handler is built when the push arrives, even if it runs later.
        final ServerPushHandler handler = eventFactory.create(serverPushData);

        // Listeners hear about every push at once, whatever the foreground state; only event
        // handling is put off.
        notifyListeners(serverPushData);

        if (!foregroundTracker.isInForeground()) {
            Logger.d("GamebaseServerPushEventManager",
                    "Application is on background. ServerPushEvent will be resolved " +
                    "when the application reveals on foreground");
            pendingEvents.add(handler);
        }
        else {
            handler.handle(eventCallback);
        }
    }

    /**
     * Each handler is removed before it runs, so it runs once and the list ends up empty.
     */
    private void flushPendingEvents() {
        Iterator<ServerPushHandler> iterator = pendingEvents.iterator();

        while (iterator.hasNext()) {
            ServerPushHandler event = iterator.next();

            iterator.remove();

            event.handle(eventCallback);
        }
    }

    public void addServerPushEvent(ServerPushEvent serverPushEvent) {
        if (serverPushEvent == null) {
            Logger.w("GamebaseServerPushEventManager",
                    "The server push event can not be null.");
        }
        else if (!serverPushEvents.add(serverPushEvent)) {
            Logger.w("GamebaseServerPushEventManager", "Adding ServerPushEvent failed. Gamebase already have a same event.");
        }
    }

    public void removeServerPushListener(UpdateListener callback) {
        serverPushListeners.remove(callback);
    }

    public void clearServerPushListeners() {
        serverPushListeners.clear();
    }

    public void removeServerPushEvent(ServerPushEvent serverPushEvent) {
        if (serverPushEvent == null) {
            Logger.w("GamebaseServerPushEventManager",
                    "The server push event can not be null.");
        }
        else if (!serverPushEvents.remove(serverPushEvent)) {
            Logger.w("GamebaseServerPushEventManager",
                    "Removing ServerPushEvent failed. Gamebase does not have the event(" + serverPushEvent.toString() + ").");
        }
    }

    public void clearServerPushEvents() {
        serverPushEvents.clear();
    }

    public void dispatchMessage(ServerPushEventMessage serverPushEventMessage) {

        // An exception from one event is printed and logged, and the remaining events still
        // receive the message.
        for (ServerPushEvent event : serverPushEvents) {
            try {
                event.onReceive(serverPushEventMessage);
            } catch (Exception exception) {
                exception.printStackTrace();
                Logger.w("GamebaseServerPushEventManager",
                        "The ServerPushEvent is null. Please check the event callee.");
            }
        }
    }

    /**
     * Posting to the main looper makes events always run on the main thread, after the current
     * work, whatever thread the handler reported from.
     */
    private ServerPushHandler.EventCallback eventCallback =
            new ServerPushHandler.EventCallback() {
                @Override
                public void onEvent(ServerPushEventMessage message) {
                    final ServerPushEventMessage msg = message;
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            dispatchMessage(msg);
                        }
                    });
                }
            };

    public ActivityLifecycleTracker.ForegroundListener getForegroundTracker() {
        return foregroundTracker;
    }
}
