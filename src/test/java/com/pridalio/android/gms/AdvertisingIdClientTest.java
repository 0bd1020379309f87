/*
 * Checks AdvertisingIdClient.getAdvertisingIdInfo in Robolectric. On the test's main thread it
 * must throw IllegalStateException. On a worker thread it must fail with
 * PackageManager.NameNotFoundException, because no Play Services package is installed here.
 */
package com.pridalio.android.gms;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;

@RunWith(RobolectricTestRunner.class)
public class AdvertisingIdClientTest {

    @Test
    public void refusesTheMainThreadAndFailsWithoutPlayServices() throws Exception {
        final Context context = RuntimeEnvironment.getApplication();
        try {
            AdvertisingIdClient.getAdvertisingIdInfo(context);
            fail();
        } catch (IllegalStateException expected) {
            // main thread
        }
        try {
            // The call runs on a second thread, so its exception arrives wrapped in an
            // ExecutionException and is checked through getCause.
            Executors.newSingleThreadExecutor().submit(() -> AdvertisingIdClient.getAdvertisingIdInfo(context)).get();
            fail();
        } catch (ExecutionException e) {
            assertTrue(String.valueOf(e.getCause()), e.getCause() instanceof android.content.pm.PackageManager.NameNotFoundException);
        }
    }
}
