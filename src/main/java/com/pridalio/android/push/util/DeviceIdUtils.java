/*
 * Supplies a device ID that is created once and then read back from push preferences, so later
 * calls return the same value while it stays stored.
 */
package com.pridalio.android.push.util;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.pridalio.android.device.DeviceInfo;
import com.pridalio.android.push.internal.PushPreferences;

import java.io.UnsupportedEncodingException;
import java.util.UUID;

public class DeviceIdUtils
{
    private DeviceIdUtils() {}

    @NonNull
    public static String getDeviceId( @NonNull final Context ctx )
    {
        // Locking the class keeps two concurrent first calls from each creating and storing a
        // different ID.
        synchronized ( DeviceIdUtils.class ) {
            final PushPreferences prefs = PushPreferences.getPreferences( ctx );
            String deviceId = prefs.getDeviceId();
            if ( deviceId == null ) {
                final String androidId = DeviceInfo.getAndroidId( ctx );
                if ( !TextUtils.isEmpty( androidId ) ) {
                    try {
                        // A name-based UUID, so the same Android ID always yields the same device
                        // ID.
                        deviceId = UUID.nameUUIDFromBytes( androidId.getBytes( "UTF-8" ) ).toString();
                    } catch ( final UnsupportedEncodingException e ) {
                        deviceId = UUID.randomUUID().toString();
                    }
                } else {
                    deviceId = UUID.randomUUID().toString();
                }
                prefs.putDeviceId( deviceId );
            }
            return deviceId;
        }
    }
}
