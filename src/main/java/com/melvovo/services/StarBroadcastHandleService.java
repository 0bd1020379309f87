/*
 * Re-delivers a saved install-referrer broadcast to this app's own receivers through a job that
 * runs at least 10 seconds later. CreateService keeps the context and intent in static fields that
 * onStartJob reads, so both must be set in the same process before the job runs. Each matching
 * receiver except StarInstallBroadcastReceiver is built by reflection and handed the saved intent.
 */
package com.melvovo.services;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.util.Log;

import com.melvovo.receiver.StarInstallBroadcastReceiver;

import java.util.List;

public class StarBroadcastHandleService extends JobService {

    // JOB ID
    private static int kJobId = 1;
    /**
     * Shared with onStartJob. In a fresh process these are null, and the resulting exception is
     * caught there, so nothing is forwarded.
     */
    private static Context _paramContext;
    private static Intent _paramIntent;
    public static void CreateService(Context parent,Intent intent)
    {
        _paramContext = parent;
        _paramIntent = intent;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                scheduleJob(parent, getJobInfo(parent));
                // Any exception from scheduling or from this direct start is swallowed by the
                // empty catch.
                parent.startService(new Intent(parent, StarBroadcastHandleService.class));
            }
        }catch(Exception e){}
        return;
    }

    public static JobInfo getJobInfo(Context mContext) {
        JobInfo jobInfo = null;
        // The id is always 1, so scheduling again replaces a pending job of this service.
        JobInfo.Builder jobIB = new JobInfo.Builder(kJobId, new ComponentName(mContext, StarBroadcastHandleService.class));
        if (android.os.Build.VERSION.SDK_INT >= 24) {
            jobIB.setMinimumLatency(10000); // 10 seconds
        }
        else {
            jobIB.setMinimumLatency(10 * 1000);
        }
        jobInfo = jobIB.build();
        return jobInfo;
    }

    private static void scheduleJob(Context mContext, JobInfo jobObj) {

        Log.i("StarBroadcastHandleService", "Scheduling job");

        JobScheduler jobScheduler = (JobScheduler) mContext.getSystemService(mContext.JOB_SCHEDULER_SERVICE);

        if (jobScheduler != null) {
            jobScheduler.schedule(jobObj);
        }
    }
    @Override
    public void onCreate() {
        super.onCreate();
    }

    // Forwards the install referrer broadcast to the app's other receivers
    @Override
    public boolean onStartJob(JobParameters paramJobParameters) {
        try {
            List<ResolveInfo> a = _paramContext.getPackageManager().queryBroadcastReceivers(new Intent("com.android.vending.INSTALL_REFERRER"), 0);
            for (ResolveInfo resolveInfo : a) {
                final String thisBrodcastName = _paramIntent.getAction();
                // Skips receivers from other packages, skips everything when the saved intent has
                // another action, and leaves out StarInstallBroadcastReceiver itself, so the
                // broadcast does not return to it.
                if (!resolveInfo.activityInfo.packageName.equals(_paramContext.getPackageName())
                        || !"com.android.vending.INSTALL_REFERRER".equals(thisBrodcastName)
                        ||
                        StarInstallBroadcastReceiver.class.getName().equals(resolveInfo.activityInfo.name))
                {
                    continue;
                }
                // Needs a public no-argument constructor. A failure here jumps to the catch, which
                // skips the remaining receivers and the jobFinished call.
                BroadcastReceiver _broadcastReceiver = (BroadcastReceiver) Class.forName(resolveInfo.activityInfo.name).newInstance();
                _broadcastReceiver.onReceive(_paramContext, _paramIntent);
            }
            // All work is done synchronously, so the job is reported finished without a retry.
            jobFinished(paramJobParameters, false);
            return false;
        }
        catch(Exception e){
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters paramJobParameters) {
        return false;
    }
}
