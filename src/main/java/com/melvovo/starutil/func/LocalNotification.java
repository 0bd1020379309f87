/*
 * Schedules, cancels and delivers local notifications through AlarmManager. SetNotification and
 * SetRepeatingNotification pack the title, message, icons, color and launcher activity name into
 * an explicit broadcast to this receiver, keyed by the notification id as the PendingIntent
 * request code. CancelNotification rebuilds the same intent to find and cancel that alarm. When an
 * alarm fires, onReceive hands the intent to LocalNotificationBroadcastHandleService.
 * CreateNotification registers a channel whose id is the notification id as text, on API 26 and
 * up.
 */
package com.melvovo.starutil.func;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Build;

import com.melvovo.services.LocalNotificationBroadcastHandleService;

import java.util.List;

public class LocalNotification extends BroadcastReceiver {


	/**
	 * 取消所有通知
	 * @param activity
	 */
	public static void CancelAll(Activity activity){
		try{
			System.out.println("=============SetNotification=====CancelAll=======");
			// cancelAll only removes notifications already posted; alarms still pending are not
			// touched, so scheduled ones can still appear later.
			NotificationManager notificationManager = (NotificationManager)activity.getApplicationContext().getSystemService(activity.NOTIFICATION_SERVICE);
			notificationManager.cancelAll();

		}catch(Exception e){
			e.printStackTrace();
		}
	}


	/**
	 * 取消 某个通知
	 * @param context
	 * @param id
	 */
	public static void CancelNotification(Context context, int id) {
		try {
			AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			Intent intent = new Intent(context, LocalNotification.class);
			// The lookup matches because extras are ignored by Intent equality, so only this
			// component and the request code id must equal those used when scheduling;
			// FLAG_NO_CREATE yields null when no such alarm exists.
			PendingIntent sender = PendingIntent.getBroadcast(context, id, intent, PendingIntent.FLAG_NO_CREATE);//调用flag为FLAG_NO_CREATE
			if (sender != null){
				alarmManager.cancel(sender);
				sender.cancel();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * 创建通知类型。只有8以上系统才会执行创建。
	 * @param context
	 * @param id
	 * @param channelName  通知渠道名称
	 */
	public static void CreateNotification(Context context, int id,String channelName){
		try{
			if (Build.VERSION.SDK_INT>=26){

				NotificationManager notificationManager = (NotificationManager)context.getSystemService(context.NOTIFICATION_SERVICE);
				// The channel id is the notification id as text, so id 3 gives channel "3";
				// creating again with an existing id does not add a second channel.
				NotificationChannel notificationChannel=new NotificationChannel(String.valueOf(id), channelName,  NotificationManager.IMPORTANCE_HIGH );
				notificationManager.createNotificationChannel(notificationChannel);


			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}

    /**
     * 获取启动 Activity 的类名
     * @param context
     * @return
     */
	private static String GetMainActivityName(Context context) {

		// This default is kept when no launcher activity of this package resolves; the loop stops
		// at the first one from this package.
		String name = "com.xl.activity.MainActivity";
		Intent intent = new Intent("android.intent.action.MAIN", null);
		intent.addCategory("android.intent.category.LAUNCHER");
		// The raw List holds ResolveInfo entries, cast one by one in the loop.
		List appList = context.getPackageManager().queryIntentActivities(intent,0);
		String packageName = context.getPackageName();

		for (int i = 0; i < appList.size(); ++i){
			ResolveInfo info = (ResolveInfo)appList.get(i);
			if (info.activityInfo.packageName.equals(packageName)){
				name = info.activityInfo.name;
				break;
			}
		}
		return name;
	}



	// 设置通知，延迟 DelayMiliSecond 毫秒后触发。
	public static void SetNotification(Context context, int id, long DelayMiliSecond,
									   String Title, String Message,String ticker,String largeIconResource,String smallIconResource
	,String bgColor,int iExecutionMode)
	{

		// Cancelling first matters: getBroadcast below passes flags 0, which would otherwise reuse
		// a still-existing PendingIntent for this id together with its old extras.
		try{
			//先取消旧通知
			CancelNotification( context,  id);

			// The launcher activity is resolved at schedule time and carried in the "activity"
			// extra.
			String unityClass = GetMainActivityName(context);
			System.out.println("=============SetNotification============id:"+id+",delayMs:"+DelayMiliSecond+",title:"+Title
					+",message:"+Message+",largeIconResource:"+largeIconResource+",smallIconResource:"+smallIconResource
					+",bgColor:"+bgColor+",executeMode:"+iExecutionMode+",unityClass:"+unityClass);
			AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			Intent intent = new Intent(context, LocalNotification.class);
			intent.putExtra("ticker", ticker);
			intent.putExtra("title", Title);
			intent.putExtra("message", Message);
			intent.putExtra("id", id);
			intent.putExtra("color", bgColor);
			intent.putExtra("l_icon", largeIconResource);
			intent.putExtra("s_icon", smallIconResource);
			intent.putExtra("activity",unityClass);

			if (Build.VERSION.SDK_INT >= 23) {
				// Trigger time is wall-clock: with the current time T and a delay of 60000, the
				// alarm fires at T+60000 ms. API 23 and up use setExactAndAllowWhileIdle so the
				// alarm can fire in Doze, 19–22 use setExact, and older versions use set.
				am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, (System.currentTimeMillis() + DelayMiliSecond), PendingIntent.getBroadcast(context,id,intent,0));
			}else if (Build.VERSION.SDK_INT >= 19) {
				am.setExact(AlarmManager.RTC_WAKEUP, (System.currentTimeMillis() + DelayMiliSecond), PendingIntent.getBroadcast(context,id,intent,0));
			}else {
				am.set(AlarmManager.RTC_WAKEUP, (System.currentTimeMillis() + DelayMiliSecond), PendingIntent.getBroadcast(context,id,intent,0));
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	public static void SetRepeatingNotification(Context context, int id, long DelayMiliSecond,
												String Title, String Message,String ticker, long RepeatInterval,String largeIconResource
			,String smallIconResource,String bgColor)
	{

		try{
			String unityClass = GetMainActivityName(context);
			System.out.println("=============SetRepeatingNotification============delay:"+DelayMiliSecond+",rep:"+RepeatInterval+",message:"+Message);
			AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			Intent intent = new Intent(context, LocalNotification.class);
			intent.putExtra("ticker", ticker);
			intent.putExtra("title", Title);
			intent.putExtra("message", Message);
			intent.putExtra("id", id);
			intent.putExtra("color", bgColor);
			intent.putExtra("l_icon", largeIconResource);
			intent.putExtra("s_icon", smallIconResource);
			intent.putExtra("activity", unityClass);

			// FLAG_UPDATE_CURRENT overwrites the extras of any existing PendingIntent for this id,
			// so rescheduling the same id updates the text without a prior cancel.
			PendingIntent pendingIntent = PendingIntent.getBroadcast(context, id, intent,PendingIntent.FLAG_UPDATE_CURRENT);
			// The first trigger comes after the delay, then every RepeatInterval ms; from API 19
			// the system treats repeating alarms as inexact.
			am.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + DelayMiliSecond, RepeatInterval, pendingIntent );

		}catch(Exception e){
			e.printStackTrace();
		}
	}


	@Override
	public void onReceive(Context context, Intent intent) {

		// Handling is passed to the service rather than done in the receiver; null intents are
		// dropped.
		if (intent != null)
		{
			LocalNotificationBroadcastHandleService.CreateService(context, intent);
		}
	}
}
