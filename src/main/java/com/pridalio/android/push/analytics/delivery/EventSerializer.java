/*
 * Converts an AnalyticsEvent to and from bytes with standard Java object serialization, acting as
 * the converter for the dispatcher's file-backed queue.
 */
package com.pridalio.android.push.analytics.delivery;

import android.support.annotation.NonNull;

import com.pridalio.android.push.analytics.AnalyticsEvent;
import com.pridalio.android.push.analytics.queue.ObjectQueue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class EventSerializer implements ObjectQueue.Converter<AnalyticsEvent> {
    @Override
    public AnalyticsEvent deserialize(@NonNull final byte[] bytes)
            throws IOException, ClassNotFoundException {
        // readObject only succeeds if the stored serialVersionUID matches AnalyticsEvent's. If the
        // bytes hold a different type, the cast throws ClassCastException.
        return (AnalyticsEvent) new ObjectInputStream(new ByteArrayInputStream(bytes)).readObject();
    }

    @Override
    public byte[] serialize(@NonNull final AnalyticsEvent object) throws IOException {
        final ByteArrayOutputStream bos = new ByteArrayOutputStream();
        new ObjectOutputStream(bos).writeObject(object);
        return bos.toByteArray();
    }
}
