/*
 * Posts a local notification a few seconds after a request by scheduling one JobService job per
 * notification id. CreateService stores the request intent in a static map under the job id and
 * schedules the job. When the job runs, onStartJob takes that intent back out and builds the
 * notification from its extras: title, message, ticker, icons, color, target activity and id. The
 * map and context are in-memory statics, so a job run in a process that never called CreateService
 * finds no intent and posts nothing.
 */
package com.melvovo.services;

import android.annotation.TargetApi;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

@TargetApi(value = 21)
public class LocalNotificationBroadcastHandleService extends JobService {

	/**
	 * Base of the job ids. CreateService and getJobInfo both subtract the notification id from it,
	 * so the map key and the job id agree.
	 */
	private static int kJobId = 0;
	// The intent of each pending job, by job id.
	private static final Map<Integer, Intent> _paramIntents = new HashMap<>();
	/**
	 * Context saved by CreateService, which onStartJob uses for the notification manager and
	 * resources.
	 */
	private static Context _paramContext = null;
	public static void CreateService(Context context, Intent intent) {
		_paramContext = context;
		int id = intent.getIntExtra("id", 0);
		// A second request with the same id replaces the stored intent, and scheduling under the
		// same job id replaces the pending job, so only the latest request is shown.
		_paramIntents.put(kJobId - id, intent);
		try {
			// Below Lollipop the intent is stored, but no job is scheduled and nothing is shown.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				scheduleJob(context, getJobInfo(context, id));
				context.startService(new Intent(context,LocalNotificationBroadcastHandleService.class));
		    }
	    }
	    catch (Exception e) {}
	}
	
	/**
	 * Each notification id has its own job, so one request does not replace another's pending job.
	 * The job ids count down from 0 (id 7 gives -7), clear of the other services' jobs (1, and 100 on).
	 */
	public static JobInfo getJobInfo(Context _context, int id) {
        JobInfo.Builder builder = new JobInfo.Builder(kJobId - id, new ComponentName(_context, LocalNotificationBroadcastHandleService.class));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // Both branches ask for the same minimum delay of 5000 ms before the job may run.
            builder.setMinimumLatency(5000);
        }else{
            builder.setMinimumLatency(5000);
        }
        return builder.build();
    }
 
    private static void scheduleJob(Context context, JobInfo t) {
        Log.i("LocalNotificationBroadcastHandleService", "Scheduling job");
        JobScheduler tm = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // If no scheduler is available, the job is not scheduled and the stored intent stays in
        // the map.
        if (tm != null) {
            tm.schedule(t);
        }
    }
	@Override
	public void onCreate() {
		super.onCreate();
	}
	@Override
	public boolean onStartJob(JobParameters params) {
		Log.i("LocalNotificationBroadcastHandleService", "LocalNotificationBroadcastHandleService onStartJob");
		// remove makes each intent single use; job id -7 finds the intent stored for notification
		// id 7.
		Intent _paramIntent = _paramIntents.remove(params.getJobId());
		if(_paramIntent != null){
			try
			{
				NotificationManager mNotificationManager = (NotificationManager) _paramContext.getSystemService(Context.NOTIFICATION_SERVICE);		    	
		    	String ticker = _paramIntent.getStringExtra("ticker");
		    	String title = _paramIntent.getStringExtra("title");
		    	String message = _paramIntent.getStringExtra("message");
		    	
                String s_icon = _paramIntent.getStringExtra("s_icon");
                String l_icon = _paramIntent.getStringExtra("l_icon");
                String color = _paramIntent.getStringExtra("color");
                String activity = _paramIntent.getStringExtra("activity");
		        // Posting again with the same id replaces the earlier notification; the id also
		        // names the channel set below.
		        int id = _paramIntent.getIntExtra("id", 0);     
	
		        System.out.println("=============SetNotification=====onReceive=======message:"+message);
		        Resources res = _paramContext.getResources();
		        Class<?> cls = null;
				try {
					cls = Class.forName(activity);
				} catch (ClassNotFoundException e1) {
					e1.printStackTrace();
				}
		        Intent notifyIntent = new Intent(_paramContext, cls);
		        PendingIntent contentIntent = PendingIntent.getActivity(_paramContext, 0, notifyIntent, 0);
		        
		        NotificationCompat.Builder builder = new NotificationCompat.Builder(_paramContext);
		        builder.setContentIntent(contentIntent).setWhen(System.currentTimeMillis()).setAutoCancel(true).setContentTitle(title).setContentText(message);	
		        builder.setChannelId(String.valueOf(id));
		        if(l_icon != null && l_icon.length() > 0){
		        	 builder.setLargeIcon(BitmapFactory.decodeResource(res,res.getIdentifier(l_icon, "drawable", _paramContext.getPackageName())));
		        }
		        // Color.parseColor throws on a null or malformed color, and the outer catch then
		        // logs it, so no notification is posted.
		        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			        builder.setColor(Color.parseColor(color));
			        if(s_icon != null && s_icon.length() > 0)
			        	builder.setSmallIcon(res.getIdentifier(s_icon, "drawable", _paramContext.getPackageName()));
		        }
		        else{
		        	if(l_icon != null && l_icon.length() > 0){
		        		builder.setSmallIcon(res.getIdentifier(l_icon, "drawable", _paramContext.getPackageName()));
			        }
		        }
		        if(ticker != null && ticker.length() > 0){
		        	builder.setTicker(ticker);
		        }
				mNotificationManager.notify(id,builder.build());
		        
		    	// jobFinished is skipped when building fails, but returning false below also
		    	// reports the job as done.
		    	jobFinished(params, false);
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
        return false;
    }
 
    @Override
    public boolean onStopJob(JobParameters params) {
        // Returning false asks the scheduler not to reschedule a job that is stopped before it
        // finishes.
        return false;
    }



}
