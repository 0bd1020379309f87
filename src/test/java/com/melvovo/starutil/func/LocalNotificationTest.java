/*
 * Tests local notifications end to end. LocalNotification creates channels and sets AlarmManager
 * alarms, and each alarm intent carries the notification's fields. When an alarm fires, its
 * receiver schedules a job whose id is the negated notification id. That job,
 * LocalNotificationBroadcastHandleService, posts the notification. The foreground
 * LocalNotificationBroadcastHandleService2 posts the same notification from the delivered intent.
 * Tests fire alarms by sending their PendingIntents and idling the main looper, then run the
 * pending job by hand. assertPosted checks the shape that every posted notification shares.
 */
package com.melvovo.starutil.func;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Looper;

import com.melvovo.services.LocalNotificationBroadcastHandleService;
import com.melvovo.services.LocalNotificationBroadcastHandleService2;
import com.xl.activity.MainActivity;
import com.xl.splash.SplashActivity;

import java.util.List;

import jp.nyangrila.game.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class LocalNotificationTest {
    private Application app;
    private AlarmManager alarms;
    private NotificationManager notifications;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        alarms = app.getSystemService(AlarmManager.class);
        notifications = app.getSystemService(NotificationManager.class);
    }

    /**
     * The saved intent is read before sending so the test keeps the extras; the idle step runs the
     * receiver.
     */
    private Intent fire(ShadowAlarmManager.ScheduledAlarm alarm) throws Exception {
        Intent delivered = shadowOf(alarm.operation).getSavedIntent();
        alarm.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        return delivered;
    }

    /**
     * Checks title and text, channel "7", the small icon resolved from the name "star_smallicon",
     * a large icon, and the parsed color. Sending the content intent must start SplashActivity.
     */
    private void assertPosted(Notification n, String title, String text) throws Exception {
        assertEquals(title, n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(text, n.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("7", n.getChannelId());
        assertEquals(R.drawable.star_smallicon, n.getSmallIcon().getResId());
        assertNotNull(n.getLargeIcon());
        assertEquals(Color.parseColor("#FF8800"), n.color);
        n.contentIntent.send();
        Intent tap = shadowOf(app).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), tap.getComponent().getClassName());
    }

    @Test
    public void alarmPostsTheNotificationThatOpensTheLauncher() throws Exception {
        // Creates channel "7" named "Stamina", the channel the posted notification must use.
        LocalNotification.CreateNotification(app, 7, "Stamina");
        assertEquals("Stamina", notifications.getNotificationChannel("7").getName());

        long before = System.currentTimeMillis();
        // Notification 7 fires in 60000 ms, with title, text, ticker, large and small icon names,
        // and a color.
        LocalNotification.SetNotification(app, 7, 60000, "Full", "Stamina is full", "Ready", "app_icon",
                "star_smallicon", "#FF8800", 0);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
        // The trigger time must fall within now plus 60000 ms, measured before and after the call.
        assertTrue(alarm.triggerAtTime >= before + 60000 && alarm.triggerAtTime <= System.currentTimeMillis() + 60000);
        fire(alarm);

        // Notification 7's job has id -7.
        runJob(-7);
        Notification n = shadowOf(notifications).getNotification(7);
        assertPosted(n, "Full", "Stamina is full");
        assertEquals("Ready", n.tickerText.toString());
    }

    @Test
    public void twoAlarmsBeforeTheJobRunsPostBothNotifications() throws Exception {
        // Both alarms fire before either job runs. Each gets its own job id (-7 and -8), so the
        // second does not overwrite the first.
        LocalNotification.SetNotification(app, 7, 1000, "Full", "Stamina is full", "", "app_icon",
                "star_smallicon", "#FF8800", 0);
        LocalNotification.SetNotification(app, 8, 1000, "Raid", "Raid opens", "", "app_icon",
                "star_smallicon", "#FF8800", 0);
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            fire(alarm);
        }

        runJob(-7);
        runJob(-8);
        assertPosted(shadowOf(notifications).getNotification(7), "Full", "Stamina is full");
        assertEquals("Raid opens", shadowOf(notifications).getNotification(8).extras.getString(Notification.EXTRA_TEXT));
    }

    /** The system's part: the pending job runs with its parameters. */
    private void runJob(int jobId) {
        // Builds the parameters the system would pass, with the pending job's id and extras.
        JobInfo job = app.getSystemService(JobScheduler.class).getPendingJob(jobId);
        assertNotNull(job);
        Robolectric.setupService(LocalNotificationBroadcastHandleService.class).onStartJob(new JobParameters(
                null, null, jobId, job.getExtras(), null, null, 0, false, false, false, null, null, null));
    }

    @Test
    public void foregroundVariantPostsTheSameNotification() throws Exception {
        LocalNotification.SetNotification(app, 7, 1000, "Raid", "Raid opens", "", "app_icon",
                "star_smallicon", "#FF8800", 0);
        Intent delivered = fire(shadowOf(alarms).getNextScheduledAlarm());

        // Hands the delivered alarm intent to the foreground variant, which is started as a
        // service and run through startCommand.
        LocalNotificationBroadcastHandleService2.CreateService(app, delivered);
        Intent started = shadowOf(app).getNextStartedService();
        LocalNotificationBroadcastHandleService2 service = Robolectric.buildService(
                LocalNotificationBroadcastHandleService2.class, started).create().startCommand(0, 1).get();
        assertPosted(shadowOf(notifications).getNotification(7), "Raid", "Raid opens");
        // the foreground notification's channel exists, and the service ends once it has posted
        assertNotNull(notifications.getNotificationChannel(shadowOf(service).getLastForegroundNotification().getChannelId()));
        assertEquals(1, shadowOf(service).getStopSelfId());
    }

    @Test
    public void repeatingAlarmsAreCancelledByIdAndPostedOnesAllAtOnce() throws Exception {
        // Intervals are in milliseconds: one day for id 3 and one week for id 4.
        LocalNotification.SetRepeatingNotification(app, 3, 1000, "Daily", "Bonus", "", 86400000L, "app_icon",
                "star_smallicon", "#FFFFFF");
        LocalNotification.SetRepeatingNotification(app, 4, 1000, "Weekly", "Bonus", "", 604800000L, "app_icon",
                "star_smallicon", "#FFFFFF");
        // The first alarm in the list is id 3's, set first.
        assertEquals(86400000L, shadowOf(alarms).getScheduledAlarms().get(0).interval);
        // setting id 4 again replaces its text
        LocalNotification.SetRepeatingNotification(app, 4, 1000, "Weekly", "Double bonus", "", 604800000L, "app_icon",
                "star_smallicon", "#FFFFFF");

        // Cancels only id 3's alarm. Id 4 was set twice but keeps one alarm, carrying the newer
        // message.
        LocalNotification.CancelNotification(app, 3);
        List<ShadowAlarmManager.ScheduledAlarm> left = shadowOf(alarms).getScheduledAlarms();
        assertEquals(1, left.size());
        assertEquals(4, shadowOf(left.get(0).operation).getSavedIntent().getIntExtra("id", 0));
        assertEquals("Double bonus", shadowOf(left.get(0).operation).getSavedIntent().getStringExtra("message"));

        // Two posted notifications unrelated to any alarm; CancelAll must clear every posted one.
        notifications.notify(1, new Notification());
        notifications.notify(2, new Notification());
        LocalNotification.CancelAll(Robolectric.buildActivity(Activity.class).get());
        assertEquals(0, shadowOf(notifications).size());
    }

    @Test
    public void anotherAppsLauncherIsNeverTheTapTarget() throws Exception {
        // Removes every launcher activity known to the package manager, then adds a launcher from
        // another package.
        for (android.content.pm.ResolveInfo info : app.getPackageManager().queryIntentActivities(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), 0)) {
            shadowOf(app.getPackageManager()).removeActivity(
                    new ComponentName(info.activityInfo.packageName, info.activityInfo.name));
        }
        ComponentName other = new ComponentName("com.example.other", "com.example.other.Home");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(other);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(other, filter);
        // Empty ticker and icon names are accepted.
        LocalNotification.SetNotification(app, 9, 1000, "t", "m", "", "", "", "#FFFFFF", 0);
        Intent alarm = shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent();
        // With only another package's launcher left, the tap target recorded in the alarm is still
        // MainActivity.
        assertEquals(MainActivity.class.getName(), alarm.getStringExtra("activity"));
    }
}
