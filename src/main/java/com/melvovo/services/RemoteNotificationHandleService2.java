/*
 * Schedules a job that, once started, polls a stored server address every 60 seconds with a stored
 * channel id and turns each JSON reply into local notifications. CreateService saves the address
 * and channel id in preferences before scheduling, and CreateServiceByBootBroadcast reads them
 * back to schedule again after a reboot. The worker thread sits in a static field, so each job
 * start or stop interrupts the loop before it, and onStopJob schedules a fresh job. From each
 * reply, "push_type" entries go to LocalNotification.CreateNotification and "push" entries with a
 * future fire time are scheduled as notifications.
 */
package com.melvovo.services;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.Service;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.melvovo.starutil.func.LocalNotification;
import com.xl.utils.ReqTask;
import com.xl.utils.ShareData;
import com.xl.utils.StarUtils;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// Polls the remote notification server about once a minute while a network is available

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class RemoteNotificationHandleService2 extends JobService {

    // JOB ID
    private static int kJobId = 100;
    /**
     * Static and replaced by a new ShareData on each call that reads or writes the preferences.
     */
    private static ShareData sharedata = null;
    private final static String PREF_NAME = "RemoteNotificationHandleService.preference";
    /**
     * Holds at most one polling thread at a time; onStartJob and onStopJob both interrupt it
     * before dropping it.
     */
    private static Thread thread = null;
    /**
     * Returns the start of the current day in the device's default time zone, in Unix seconds. For
     * example, if midnight falls at 1,700,000,000,000 ms, it returns 1,700,000,000.
     */
    public static int getTimesmorning(){
        Calendar cal=Calendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.MILLISECOND, 0);
        long time = cal.getTimeInMillis();
        return (int) (time/1000);
    }
    /**
     * Stores both values before scheduling, because the job reads them back from the preferences.
     * Below Lollipop, nothing is stored or scheduled.
     */
    public static void CreateService(Context parent,String ip,String channelid)
    {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            sharedata = new ShareData(parent, PREF_NAME);
            sharedata.SetShareData("ip", ip);
            sharedata.SetShareData("channelid", channelid);
            // getJobInfo cancels any pending job of this class before building a new one, so
            // repeated calls leave only the new job pending.
            scheduleJob(parent, getJobInfo(parent));
        }
        return;
    }

    /**
     * Schedules only when both stored values read back as non-null, so it does nothing until
     * CreateService has run at least once.
     */
    public static void CreateServiceByBootBroadcast(Context parent)
    {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            sharedata = new ShareData(parent, PREF_NAME);
            String ip = sharedata.GetShareData("ip");
            String channelid = sharedata.GetShareData("channelid");
            if(ip!=null && channelid!=null) {
                scheduleJob(parent, getJobInfo(parent));
            }
        }
        return;
    }

    /**
     * Posts the stored channel id to the stored address, read again from the preferences each
     * time, so a persisted job run in a new process finds them. The response is handled in the
     * delegate callback.
     */
    private void GetRemoteNotification()
    {
        sharedata = new ShareData(this, PREF_NAME);
        String url = sharedata.GetShareData("ip");
        Map<String, String> paras = new HashMap<String,String>();
        paras.put("channelid",sharedata.GetShareData("channelid"));
        ReqTask getConfigTask = new ReqTask(new ReqTask.Delegate() {

            @Override
            public void execute(String result) {
                // A null or empty reply is ignored, and no notification is created or scheduled.
                if(result!=null && !result.equals("")) {
                    try {
                        JSONObject obj = new JSONObject(result);
                        System.out.println("RemoteNotificationHandleService push_type:"+obj.optString("push_type"));
                        // "push_type" is read as a string and parsed again as a JSON array. Each
                        // entry's id and name are passed to LocalNotification.CreateNotification
                        // before any push is scheduled.
                        JSONArray typearr = new JSONArray(obj.optString("push_type"));
                        for(int i=0;i<typearr.length();i++){
                            JSONObject typeObj = typearr.optJSONObject(i);
                            LocalNotification.CreateNotification(RemoteNotificationHandleService2.this,typeObj.optInt("id"),typeObj.optString("name"));
                        }
                        // This fallback title stays if getGameName throws, because that exception
                        // is swallowed.
                        String title = "消息";
                        try {
                            title = StarUtils.getGameName(RemoteNotificationHandleService2.this);
                        }catch (Exception e){}

                        System.out.println("RemoteNotificationHandleService push:" + obj.optString("push"));
                        JSONArray pusharr = new JSONArray(obj.optString("push"));
                        for (int i = 0; i < pusharr.length(); i++) {
                            JSONObject pushObj = pusharr.optJSONObject(i);
                            // ptype and time are parsed with parseInt and parseLong. A
                            // NumberFormatException from them is not a JSONException, so it
                            // escapes this catch and abandons the remaining entries.
                            int ptype = Integer.parseInt(pushObj.optString("ptype"));
                            String content = pushObj.optString("content");
                            long time = Long.parseLong(pushObj.optString("time"));
                            // opt returns the raw value, so only a JSON string "1" matches; a
                            // numeric 1 or 2 does not, and a missing type throws a
                            // NullPointerException. Example: time 72000 with midnight at
                            // 1,700,000,000 gives 1,700,072,000.
                            if (pushObj.opt("type").equals("1")) {
                                System.out.println("RemoteNotificationHandleService push 1:" + pushObj.optString("content") + " " + pushObj.optString("time"));
                                // type 1: time is an offset from today's midnight
                                time = time + getTimesmorning();
                                sendNotification(ptype, title, content, time);
                            } else if (pushObj.opt("type").equals("2")) {
                                System.out.println("RemoteNotificationHandleService push 2:" + pushObj.optString("content") + " " + pushObj.optString("time"));
                                sendNotification(ptype, title, content, time);
                            }
                        }
                        return;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }, paras, url, "POST");
        getConfigTask.execute();
    }
    /**
     * Any job of this service scheduled earlier is cancelled before the new one is built. Persisted jobs
     * survive a reboot.
     */
    public static JobInfo getJobInfo(Context mContext) {
        JobScheduler schedulerObj = (JobScheduler) mContext.getSystemService(JOB_SCHEDULER_SERVICE);
        if (schedulerObj != null) {
            for (JobInfo pending : schedulerObj.getAllPendingJobs()) {
                // Matches on the service class rather than the id, because each built job gets a
                // different id from kJobId++.
                if (pending.getService().getClassName().equals(RemoteNotificationHandleService2.class.getName())) {
                    schedulerObj.cancel(pending.getId()); // cancel the job scheduled earlier
                }
            }
        }
        JobInfo jobInfo = null;
        // The id counter starts at 100 and is static, so it restarts at 100 whenever the process
        // is recreated.
        JobInfo.Builder jobIB = new JobInfo.Builder(kJobId++, new ComponentName(mContext, RemoteNotificationHandleService2.class));
        jobIB.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY);
        jobIB.setPersisted(true);
        jobIB.setRequiresCharging(false);
        jobIB.setRequiresDeviceIdle(false);
        // From API 24, a one-shot job runs about one minute later, since minimum latency and
        // deadline are both 60000 ms, with linear backoff from 60 s. Older versions get a periodic
        // job with a 60-second interval.
        if (android.os.Build.VERSION.SDK_INT >= 24) {
            jobIB.setMinimumLatency(60000); // wait at least 1 minute
            jobIB.setOverrideDeadline(60000);
            jobIB.setMinimumLatency(60000);
            jobIB.setBackoffCriteria(60000, JobInfo.BACKOFF_POLICY_LINEAR);
        }
        else{
            jobIB.setPeriodic(60000);
        }
        jobInfo = jobIB.build();
        return jobInfo;
    }

    /**
     * schedule replaces only a job with the same id. Since ids differ here, the cancel loop in
     * getJobInfo is what keeps a single job pending.
     */
    private static void scheduleJob(Context mContext, JobInfo jobObj) {
        System.out.println("RemoteNotificationHandleService scheduleJob");
        JobScheduler jobScheduler = (JobScheduler) mContext.getSystemService(mContext.JOB_SCHEDULER_SERVICE);
        if (jobScheduler != null) {
            jobScheduler.schedule(jobObj);
        }
    }
    /**
     * timetamp is in Unix seconds and is turned into a delay in milliseconds. Example:
     * 1,700,072,000 s with the clock at 1,700,070,000,000 ms gives tick 2,000,000 ms. A time at or
     * before now yields tick <= 0 and is dropped.
     */
    private void sendNotification(int id,String title,String content,long timetamp){
        long tick = (timetamp * 1000) - System.currentTimeMillis();
        System.out.println("RemoteNotificationHandleService sendNotification:"+(timetamp * 1000)+" "+System.currentTimeMillis());
        if(tick<=0)
            return;

        // The server's ptype is used as the notification id, and content is passed in both text
        // positions.
        LocalNotification.SetNotification(RemoteNotificationHandleService2.this,id,tick,title,content,content,"app_icon","star_smallicon", "#FFFFFF", 0);

    }
    /**
     * Scans up to 100 running services for an exact class-name match. It returns false when
     * ActivityManager is unavailable or the list is empty.
     */
    public boolean isServiceWork(Context mContext, String serviceName) {
        boolean isWork = false;
        ActivityManager myAM = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> myList = null;
        if (myAM != null) {
            myList = myAM.getRunningServices(100);
        }
        if (myList == null || myList.size() <= 0) {
            return false;
        }
        if (myList != null) {
            for (int i = 0; i < myList.size(); i++) {
                String mName = myList.get(i).service.getClassName().toString();
                if (mName.equals(serviceName)) {
                    isWork = true;
                    break;
                }
            }
        }
        return isWork;
    }
    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        System.out.println("RemoteNotificationHandleService onStartCommand");
        // START_NOT_STICKY means a start through this path is not recreated by the system after
        // the process is killed.
        return Service.START_NOT_STICKY;
    }

    /**
     * Returning true tells the scheduler the work continues on the new thread. That thread polls
     * immediately, then every 60 s, until it is interrupted.
     */
    @Override
    public boolean onStartJob(JobParameters paramJobParameters) {

        System.out.println("RemoteNotificationHandleService onStartJob");

        if(thread!=null)
            thread.interrupt();
        thread = new Thread(new Runnable() {
            @Override
            public void run() {

                while (!Thread.currentThread().isInterrupted()) {
                    System.out.println("RemoteNotificationHandleService Runnable");

                    GetRemoteNotification();
                    try {
                        Thread.sleep(60000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        return;
                    }
                }
                System.out.println("RemoteNotificationHandleService interputed");
            }
        });
        thread.start();

        return true;
    }

    @Override
    public boolean onStopJob(JobParameters paramJobParameters) {
        System.out.println("RemoteNotificationHandleService onStopJob");
        if(thread!=null)
            thread.interrupt();
        thread = null;

        // getJobInfo cancels any pending job of this class before the new one is scheduled.
        // Returning true also asks the scheduler to retry this job under its backoff.
        scheduleJob(this, getJobInfo(this)); // reschedule the job

        return true;
    }
}
