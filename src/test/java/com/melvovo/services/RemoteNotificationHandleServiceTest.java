/*
 * Tests the remote push services. CreateService stores a poll URL and channel, then schedules
 * either a persisted JobScheduler job (RemoteNotificationHandleService2) or a WorkManager worker
 * (RemoteNotificationHandleService). The job or worker polls GameServer for that channel and sets
 * one AlarmManager alarm per future push. Before each test, setUp installs GameServer and starts
 * StandInServers. The poll answers off the main thread, so alarmsAfterPoll keeps idling the main
 * looper until the alarms show up. The last test covers rescheduling after boot.
 */
package com.melvovo.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Intent;
import android.os.Looper;

import androidx.work.impl.WorkManagerInitializer;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import jp.nyangrila.game.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.util.ReflectionHelpers;

import stubs.StandInServers;
import stubs.game.GameServer;

@RunWith(RobolectricTestRunner.class)
public class RemoteNotificationHandleServiceTest {
    /**
     * A local port where the servers started in setUp listen, plus the push path GameServer
     * serves.
     */
    private static final String URL = "http://127.0.0.1:18080" + GameServer.PUSH_PATH;

    private Application app;
    private AlarmManager alarms;

    @Before
    public void setUp() throws Exception {
        GameServer.install();
        StandInServers.start();
        app = RuntimeEnvironment.getApplication();
        alarms = app.getSystemService(AlarmManager.class);
    }

    /** The alarms set so far, by notification id, once the poll's reply has been handled. */
    private Map<Integer, ShadowAlarmManager.ScheduledAlarm> alarmsAfterPoll(String channel, int count) throws Exception {
        // Waits up to 10 seconds. Each pass idles the main looper so posted results run, then
        // rebuilds the map from the current alarms so replaced ones don't linger. It stops once
        // GameServer has seen a poll for the channel and at least count alarms exist. On timeout
        // it returns what it found, so the test fails on the asserts instead of hanging.
        long deadline = System.currentTimeMillis() + 10000;
        Map<Integer, ShadowAlarmManager.ScheduledAlarm> byId = new HashMap<>();
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            byId.clear();
            for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
                // Keyed by the "id" extra, -1 when absent; alarms sharing an id collapse to one
                // entry.
                byId.put(shadowOf(alarm.operation).getSavedIntent().getIntExtra("id", -1), alarm);
            }
            if (GameServer.polls.contains(channel) && byId.size() >= count) {
                break;
            }
            Thread.sleep(20);
        }
        return byId;
    }

    private static Intent delivered(ShadowAlarmManager.ScheduledAlarm alarm) {
        return shadowOf(alarm.operation).getSavedIntent();
    }

    @Test
    public void jobPollsItsChannelAndSchedulesTheFuturePushes() throws Exception {
        long now = System.currentTimeMillis() / 1000;
        Calendar midnight = Calendar.getInstance();
        midnight.set(Calendar.HOUR_OF_DAY, 0);
        midnight.set(Calendar.MINUTE, 0);
        midnight.set(Calendar.SECOND, 0);
        midnight.set(Calendar.MILLISECOND, 0);
        // Seconds elapsed since today's midnight. Push 4 is queued as that plus 7200, yet expected
        // at now+7200, so the service reads its time relative to today's midnight. Example: at
        // 10:00, 36000+7200=43200, which is midnight plus 12 hours, or now plus two hours.
        long sinceMidnight = now - midnight.getTimeInMillis() / 1000;
        GameServer.queuePush("ch-job", 3, "Events", "2", now + 3600, "Raid at nine");
        GameServer.queuePush("ch-job", 4, "Stamina", "1", sinceMidnight + 7200, "Stamina full");
        // Already past: it gets no alarm, but its channel is still created, as the last asserts
        // check.
        GameServer.queuePush("ch-job", 5, "Old", "2", now - 60, "Already over");
        // Queued for another channel, so a poll for "ch-job" must not schedule it.
        GameServer.queuePush("ch-other", 6, "Other", "2", now + 600, "Not this channel");

        RemoteNotificationHandleService2.CreateService(app, URL, "ch-job");
        boolean scheduled = false;
        // The job must be persisted so it survives a reboot.
        for (JobInfo job : app.getSystemService(JobScheduler.class).getAllPendingJobs()) {
            scheduled |= job.getService().getClassName().equals(RemoteNotificationHandleService2.class.getName())
                    && job.isPersisted();
        }
        assertTrue(scheduled);

        // the persisted job runs in a new process: nothing of CreateService is left in memory
        ReflectionHelpers.setStaticField(RemoteNotificationHandleService2.class, "sharedata", null);
        // From here on, the service can only find its URL and channel where CreateService saved
        // them.
        RemoteNotificationHandleService2 service = Robolectric.setupService(RemoteNotificationHandleService2.class);
        service.onStartJob(null);
        Map<Integer, ShadowAlarmManager.ScheduledAlarm> byId = alarmsAfterPoll("ch-job", 2);
        service.onStopJob(null);

        // Only pushes 3 and 4 qualify: 5 is past and 6 belongs to another channel.
        assertEquals(2, byId.size());
        // Trigger times are in milliseconds; the 1000 ms delta absorbs rounding to whole seconds.
        assertEquals((now + 3600) * 1000, byId.get(3).triggerAtTime, 1000);
        assertEquals((now + 7200) * 1000, byId.get(4).triggerAtTime, 1000);
        assertEquals("Raid at nine", delivered(byId.get(3)).getStringExtra("message"));
        // The title is the app's name, not the push's category.
        assertEquals(app.getString(R.string.app_name), delivered(byId.get(3)).getStringExtra("title"));
        assertEquals("star_smallicon", delivered(byId.get(4)).getStringExtra("s_icon"));
        assertFalse(byId.containsKey(5));
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        // Channel ids are the push ids as strings, and channel names are the push categories.
        assertEquals("Events", notifications.getNotificationChannel("3").getName());
        assertEquals("Old", notifications.getNotificationChannel("5").getName());
    }

    @Test
    public void workManagerRunsThePollingWorker() throws Exception {
        // Sets up WorkManager so it exists before CreateService enqueues its worker.
        Robolectric.setupContentProvider(WorkManagerInitializer.class);
        long now = System.currentTimeMillis() / 1000;
        GameServer.queuePush("ch-work", 8, "Guild", "2", now + 900, "Guild war");

        RemoteNotificationHandleService.CreateService(app, URL, "ch-work");
        Map<Integer, ShadowAlarmManager.ScheduledAlarm> byId = alarmsAfterPoll("ch-work", 1);

        assertEquals("Guild war", delivered(byId.get(8)).getStringExtra("message"));
        assertEquals((now + 900) * 1000, byId.get(8).triggerAtTime, 1000);
    }

    @Test
    public void bootRescheduleReplacesTheJobScheduledLast() {
        RemoteNotificationHandleService2.CreateService(app, URL, "ch-boot");
        // Rescheduling from saved data still leaves a single pending job, so the job is replaced
        // rather than added.
        RemoteNotificationHandleService2.CreateServiceByBootBroadcast(app);
        assertEquals(1, app.getSystemService(JobScheduler.class).getAllPendingJobs().size());

        // after a process restart the id counter is back at 100, below the persisted job's id
        ReflectionHelpers.setStaticField(RemoteNotificationHandleService2.class, "kJobId", 100);
        RemoteNotificationHandleService2.CreateServiceByBootBroadcast(app);
        // One job again, even after the id counter restarted below the persisted job's id.
        assertEquals(1, app.getSystemService(JobScheduler.class).getAllPendingJobs().size());
    }
}
