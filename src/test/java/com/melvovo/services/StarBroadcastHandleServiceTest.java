/*
 * Tests how the install referrer broadcast is handed on. In the first test, the package's receiver
 * sees the broadcast and schedules StarBroadcastHandleService as job 1. Running that job forwards
 * the intent to the package's other receivers. In the second test, StarBroadcastHandleService2
 * runs as a foreground service and sends the intent to receivers named by class. ReferrerTarget
 * plays the other receiver and records each intent it gets.
 */
package com.melvovo.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.app.job.JobScheduler;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StarBroadcastHandleServiceTest {
    /**
     * The install referrer action the Play Store broadcasts.
     */
    private static final String REFERRER = "com.android.vending.INSTALL_REFERRER";

    /** Another receiver of the referrer in this package, as an attribution SDK declares one. */
    public static class ReferrerTarget extends BroadcastReceiver {
        /**
         * Static so the test can read what the receiver instances got; setUp empties it.
         */
        static final List<Intent> received = new ArrayList<>();

        @Override
        public void onReceive(Context context, Intent intent) {
            received.add(intent);
        }
    }

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        ReferrerTarget.received.clear();
    }

    @Test
    public void referrerIsForwardedToThePackagesOtherReceivers() {
        ComponentName target = new ComponentName(app, ReferrerTarget.class);
        // Registers ReferrerTarget and its filter, so a query for this package's receivers of the
        // referrer action finds it.
        shadowOf(app.getPackageManager()).addReceiverIfNotPresent(target);
        shadowOf(app.getPackageManager()).addIntentFilterForReceiver(target, new IntentFilter(REFERRER));

        app.sendBroadcast(new Intent(REFERRER).setPackage(app.getPackageName()).putExtra("referrer", "utm_source=ad"));
        // Idling delivers the broadcast on the main looper.
        shadowOf(Looper.getMainLooper()).idle();

        JobScheduler scheduler = app.getSystemService(JobScheduler.class);
        assertNotNull(scheduler.getPendingJob(1));
        // At this point the receiver has only scheduled the job; nothing is forwarded until the
        // job runs.
        assertEquals(0, ReferrerTarget.received.size());
        // Running the job does the forwarding; the job parameters are not needed here, so null is
        // passed.
        Robolectric.setupService(StarBroadcastHandleService.class).onStartJob(null);

        assertEquals(1, ReferrerTarget.received.size());
        assertEquals("utm_source=ad", ReferrerTarget.received.get(0).getStringExtra("referrer"));
    }

    @Test
    public void namedReceiversGetTheBroadcastPastOneThatFails() {
        Intent referrer = new Intent(REFERRER).putExtra("referrer", "utm_source=named");
        // The first name matches no class; the test shows the second receiver still gets the
        // intent.
        StarBroadcastHandleService2.CreateService(app, referrer,
                Arrays.asList("com.example.Missing", ReferrerTarget.class.getName()));
        // CreateService only starts the service; its work runs in startCommand below.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(StarBroadcastHandleService2.class.getName(), started.getComponent().getClassName());

        StarBroadcastHandleService2 service = Robolectric.buildService(StarBroadcastHandleService2.class, started)
                .create().startCommand(0, 1).get();

        assertEquals("utm_source=named", ReferrerTarget.received.get(0).getStringExtra("referrer"));
        // The handoff starts no other service.
        assertNull(shadowOf(app).getNextStartedService());
        // the foreground notification's channel exists, and the service ends once it has handed on
        String channel = shadowOf(service).getLastForegroundNotification().getChannelId();
        assertNotNull(app.getSystemService(NotificationManager.class).getNotificationChannel(channel));
        // stopSelf uses start id 1, the one passed to startCommand.
        assertEquals(1, shadowOf(service).getStopSelfId());
    }
}
