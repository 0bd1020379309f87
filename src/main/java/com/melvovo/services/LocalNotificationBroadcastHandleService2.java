/*
 * Posts a local notification right away from a short-lived started service. CreateService saves
 * the context and request intent in static fields and starts the service, as a foreground service
 * from Android O on. onCreate puts the service in the foreground. onStartCommand then builds the
 * notification from the saved intent's extras, posts it and stops the service.
 */
package com.melvovo.services;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

@TargetApi(value = 21)
public class LocalNotificationBroadcastHandleService2 extends Service {
	/**
	 * Only the most recent request intent is kept; onStartCommand reads this field, not its own
	 * intent argument.
	 */
	private static Intent _paramIntent = null;
	private static Context _paramContext = null;
	
	/**
	 * Id of the foreground notification shown while the service runs.
	 */
	private final int FLAG = 1001;
	@Override
    public IBinder onBind(Intent intent) {
        return null;
    }

	public static void CreateService(Context context, Intent intent) {
		_paramContext = context;
		_paramIntent = intent;
		try {
			Intent mIntent = new Intent(context,LocalNotificationBroadcastHandleService2.class);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				// A service started this way must call startForeground soon after, which onCreate
				// does before any command is handled.
				context.startForegroundService(mIntent);
		    }else{
		    	context.startService(mIntent);
		    }
	    }
	    catch (Exception e) {}
	}
	@Override
	public void onCreate() {
		super.onCreate();
		// Before O, a plain empty Notification object is passed to the foreground call.
		Notification notification = new Notification();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// From O the foreground notification must name a channel that exists.
			((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(new NotificationChannel(
					"LocalNotificationBroadcastHandleService", getApplicationInfo().loadLabel(getPackageManager()), NotificationManager.IMPORTANCE_LOW));
			notification = new Notification.Builder(this, "LocalNotificationBroadcastHandleService").build();
		}
		startForeground(FLAG, notification);
	}
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.i("LocalNotificationBroadcastHandleService", "LocalNotificationBroadcastHandleService onStartCommand");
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
		        // The same id is used for the channel id and for notify, so a later notification
		        // with that id replaces the earlier one.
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
		        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			        // A null or malformed color makes parseColor throw; the catch logs it, and the
			        // service is still stopped below.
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
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
		// The notification is posted, so the service and its foreground notification end here.
		stopSelf(startId);
		// START_NOT_STICKY keeps the system from restarting the service if it is killed after this
		// command.
		return START_NOT_STICKY;
    }
}
