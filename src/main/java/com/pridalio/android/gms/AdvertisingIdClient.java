/*
 * Reads the advertising ID and the limit-ad-tracking flag from a Google Play services Binder
 * service, off the main thread. getAdvertisingIdInfo checks the calling thread and the Play Store
 * package, then binds with an AdvertisingServiceConnection. It blocks in takeBinder until
 * onServiceConnected passes the IBinder across through a one-slot queue. AdvertisingIdService
 * wraps that binder and sends raw Parcel transactions, and both replies go into an immutable
 * AdvertisingIdInfo before the service is unbound.
 */
package com.pridalio.android.gms;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;

import java.io.IOException;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public final class AdvertisingIdClient {

    private static final class AdvertisingIdService implements IInterface {

        private IBinder binder;

        AdvertisingIdService(IBinder binder) {
            this.binder = binder;
        }

        @Override
        public IBinder asBinder() {
            return binder;
        }

        public String getAdvertisingId() throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            try {
                // The descriptor token goes first so the receiving stub can verify the interface,
                // and readException later rethrows any exception the remote side wrote into the
                // reply.
                data.writeInterfaceToken("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
                binder.transact(1, data, reply, 0);
                reply.readException();
                return reply.readString();
            } finally {
                // Both parcels are recycled in finally, so the pooled parcels are released even
                // when transact or readException throws.
                reply.recycle();
                data.recycle();
            }
        }

        boolean queryLimitAdTracking(boolean isAdTrackingEnabled) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            try {
                data.writeInterfaceToken("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
                // The flag is sent as the int 1 or 0, and any non-zero reply int reads back as
                // true.
                data.writeInt(isAdTrackingEnabled ? 1 : 0);
                binder.transact(2, data, reply, 0);
                reply.readException();
                int result = reply.readInt();
                return (result != 0);
            } finally {
                reply.recycle();
                data.recycle();
            }
        }
    }

    private static final class AdvertisingServiceConnection implements ServiceConnection {

        boolean serviceBound = false;

        /**
         * With capacity one, the callback puts the single binder here and the waiting caller takes
         * it out; this is how the binder crosses from the callback thread to the caller.
         */
        private final LinkedBlockingQueue<IBinder> binderQueue = new LinkedBlockingQueue<IBinder>(1);

        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            try {
                binderQueue.put(binder);
            } catch (InterruptedException e) {
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }

        // Waits up to one second for the bound binder; may return null. Can be called only once.
        IBinder takeBinder() throws InterruptedException {
            if (serviceBound) {
                throw new IllegalStateException();
            }
            serviceBound = true;
            return binderQueue.poll(1, TimeUnit.SECONDS);
        }
    }

    public static final class AdvertisingIdInfo {
        private final String advertisingId;
        private final boolean limitAdTracking;

        AdvertisingIdInfo(String advertisingId, boolean limitAdTracking) {
            this.advertisingId = advertisingId;
            this.limitAdTracking = limitAdTracking;
        }

        public String getAdvertisingId() {
            return advertisingId;
        }

        public boolean isLimitAdTrackingEnabled() {
            return limitAdTracking;
        }
    }

    public static AdvertisingIdInfo getAdvertisingIdInfo(Context context) throws Exception {
        // ServiceConnection callbacks arrive on the main thread, so waiting in takeBinder there
        // would block the very callback being waited for.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalStateException("Cannot be called from the main thread");
        }

        try {
            // Throws PackageManager.NameNotFoundException when the Play Store package is absent,
            // and the catch passes it on unchanged.
            context.getPackageManager().getPackageInfo("com.android.vending", 0);
        } catch (Exception e) {
            throw e;
        }

        AdvertisingServiceConnection connection = new AdvertisingServiceConnection();
        Intent intent = new Intent("com.google.android.gms.ads.identifier.service.START");
        intent.setPackage("com.google.android.gms");
        // Flag 1 is Context.BIND_AUTO_CREATE. When bindService returns false, or no binder arrives
        // within the one-second wait, control falls through to the IOException.
        if (context.bindService(intent, connection, 1)) {
            try {
                IBinder binder = connection.takeBinder();
                if (binder != null) {
                    AdvertisingIdService service = new AdvertisingIdService(binder);
                    return new AdvertisingIdInfo(service.getAdvertisingId(), service.queryLimitAdTracking(true));
                }
            } finally {
                // Runs after both remote calls, after a null binder, or when takeBinder or a
                // remote call throws. Those InterruptedException or RemoteException errors
                // propagate instead of the IOException.
                context.unbindService(connection);
            }
        }
        throw new IOException("Google Play connection failed");
    }
}
