/*
 * Holds at most one listener per listener type and forwards click, action and message events to it
 * on the UI thread. setListener and getListener share the instance monitor, so a listener
 * registered from any thread is visible to the dispatch methods. Each dispatch method looks the
 * listener up once, then posts a runnable that casts it to the interface matching the event.
 */
package com.pridalio.android.push.listener;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pridalio.android.push.message.ToastPushMessage;
import com.pridalio.android.util.UiThreadHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * This class represents the listener manager of the Push SDK.
 */
public class PushListenerManager
{
    /**
     * Keyed by event type. Setting a listener replaces the previous one for that type, and passing
     * null removes the entry.
     */
    private Map<PushListener.Type, PushListener> listeners;

    /**
     * Constructor for PushListenerManager.
     */
    private PushListenerManager()
    {
        this.listeners = new HashMap<PushListener.Type, PushListener>();
    }

    /**
     * Returns the singleton instance.
     *
     * @return PushListenerManager instance.
     */
    public static PushListenerManager getInstance()
    {
        return InstanceHolder.INSTANCE;
    }

    @Nullable
    public PushListener getListener(@NonNull PushListener.Type type)
    {
        synchronized (this) {
            return listeners.get(type);
        }
    }

    public void onClickNotification(@NonNull final ToastPushMessage message)
    {
        // The listener is captured before posting, so if it is replaced before the runnable runs,
        // the old one still gets this event. With no listener, the event is dropped. The cast
        // requires the object registered under CLICK_NOTIFICATION to implement OnClickListener;
        // otherwise it throws ClassCastException on the UI thread.
        final PushListener listener = getListener(PushListener.Type.CLICK_NOTIFICATION);
        if (listener != null)
        {
            UiThreadHelper.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ((OnClickListener)listener).onClick(message);
                }
            });
        }
    }

    public void onReceiveAction(@NonNull final PushAction action)
    {
        final PushListener listener = getListener(PushListener.Type.RECEIVE_ACTION);
        if (listener != null)
        {
            UiThreadHelper.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ((OnActionListener)listener).onAction(action);
                }
            });
        }
    }

    public void onReceiveMessage(@NonNull final ToastPushMessage message, final boolean isBackground)
    {
        final PushListener listener = getListener(PushListener.Type.RECEIVE_MESSAGE);
        if (listener != null)
        {
            UiThreadHelper.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ((OnReceiveMessageListener)listener).onReceive(message, isBackground);
                }
            });
        }
    }

    public void setListener(@NonNull PushListener.Type type, @Nullable PushListener listener)
    {
        synchronized (this) {
            if (listener != null) {
                listeners.put(type, listener);
            }
            else {
                listeners.remove(type);
            }
        }
    }

    /**
     * Private inner class InstanceHolder. for lazy initialization.
     */
    private static class InstanceHolder
    {
        /**
         * Created by class initialization the first time getInstance reads this field, so
         * construction happens once without explicit locking.
         */
        static final PushListenerManager INSTANCE = new PushListenerManager();
    }
}
