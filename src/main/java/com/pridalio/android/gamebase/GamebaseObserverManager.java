/*
 * Singleton hub that sends SDK events to registered Observers. publishData asks the factory for a
 * handler suited to the data. The handler reports its result through messageCallback, which passes
 * the message to every observer. Observers are kept in a copy-on-write set; null and duplicate
 * observers are rejected with a warning.
 */
package com.pridalio.android.gamebase;

import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.observer.ObservableActionHandler;
import com.pridalio.android.gamebase.observer.ObservableActionHandlerFactory;
import com.pridalio.android.gamebase.observer.Observer;
import com.pridalio.android.gamebase.observer.ObserverData;
import com.pridalio.android.gamebase.observer.ObserverManager;
import com.pridalio.android.gamebase.observer.ObserverMessage;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

final class GamebaseObserverManager implements ObserverManager {

    public static GamebaseObserverManager getInstance() {
        return ObserverManagerHolder.instance;
    }

    private static class ObserverManagerHolder {
        public static final GamebaseObserverManager instance = new GamebaseObserverManager();
    }

    private Set<Observer> observers;
    /**
     * Public and not final, so other code can replace the factory that publishData uses.
     */
    public ObservableActionHandlerFactory dispatcher;

    private GamebaseObserverManager() {
        observers = new CopyOnWriteArraySet<Observer>();
        dispatcher = new ObservableActionHandlerFactory();
    }

    @Override
    public void addObserver(Observer observer) {
        if (observer == null) {
            Logger.w("GamebaseObserverManager", "The observer can not be null.");

        } else if (!observers.add(observer)) {
            Logger.w("GamebaseObserverManager", "Adding Observer failed. Gamebase already have a same observer.");
        }
    }

    @Override
    public void removeObserver(Observer observer) {
        if (observer == null) {
            Logger.w("GamebaseObserverManager", "The observer can not be null.");

        } else if (!observers.remove(observer)) {
            Logger.w("GamebaseObserverManager", "Removing Observer failed. Gamebase does not have the observer(" + observer.toString() + ").");
        }
    }

    @Override
    public void clearObservers() {
        observers.clear();
    }

    @Override
    public void publishData(ObserverData data) {

        // The handler is chosen by the data; the launching and network managers both publish
        // through here.
        ObservableActionHandler handler = dispatcher.createHandler(data);
        handler.handle(messageCallback);
    }

    @Override
    public void dispatchMessage(ObserverMessage message) {
        // Iterates a snapshot. An exception from one observer is printed and logged so the rest
        // still get the message.
        for (Observer observer : observers) {
            try {
                observer.onUpdate(message);

            } catch (Exception exception) {
                exception.printStackTrace();
                Logger.w("GamebaseObserverManager", "The GamebaseObserver is null. " +
                        "Please check the observer callee.");
            }
        }
    }

    /**
     * Instance field initializers run before the constructor body returns, so this callback exists
     * before any publishData call.
     */
    private ObservableActionHandler.ResultCallback messageCallback
            = new ObservableActionHandler.ResultCallback() {
        @Override
        public void onResult(ObserverMessage message) {
            dispatchMessage(message);
        }
    };
}
