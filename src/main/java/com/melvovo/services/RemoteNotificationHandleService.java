/*
 * Polls a server for notification settings through a periodic WorkManager worker and schedules the
 * returned messages as local notifications. CreateService stores the server address and channel id
 * through ShareData under PREF_NAME, then enqueues the periodic work with a network connection
 * required. CreateServiceByBootBroadcast enqueues it again from the stored values. Each run of
 * doWork posts the channel id to the stored address, creates notification types from push_type and
 * schedules each push entry whose time is still in the future.
 */
package com.melvovo.services;

import android.annotation.TargetApi;
import android.content.Context;

import androidx.work.Constraints;
import androidx.work.ListenableWorker;
import androidx.work.NetworkType;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.melvovo.starutil.func.LocalNotification;
import com.xl.utils.ReqTask;
import com.xl.utils.ShareData;
import com.xl.utils.StarUtils;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@TargetApi(value = 21)
public class RemoteNotificationHandleService extends Worker{
	/**
	 * Context passed in by WorkManager, used for storage, the game name and local notifications.
	 */
	private Context _mCtx;
    private static final String PREF_NAME = "RemoteNotificationHandleService.preference";
    private static ShareData sharedata = null;

	public RemoteNotificationHandleService(Context context, WorkerParameters params) {
		super(context, params);
		System.out.println("RemoteNotificationHandleService create");
		_mCtx =context;
	}
	public static void CreateService(Context context, String ip, String _channelid) {
		try
	    {
			sharedata = new ShareData(context,PREF_NAME);
			sharedata.SetShareData("ip", ip);
			sharedata.SetShareData("channelid", _channelid);
			// cancelAllWork clears all unfinished work of the app, so repeated calls leave a
			// single periodic request.
			WorkManager.getInstance().cancelAllWork();
			Constraints sConstraints = new Constraints.Builder()
					.setRequiredNetworkType(NetworkType.CONNECTED)
					.build();
			// WorkManager raises a periodic interval below its 15-minute minimum to that minimum.
			PeriodicWorkRequest mWorkRequest = new PeriodicWorkRequest.Builder(RemoteNotificationHandleService.class, 1, TimeUnit.MINUTES)
					.setConstraints(sConstraints)
					.build();
			WorkManager.getInstance().enqueue(mWorkRequest);
	    }
	    catch (Exception e) {}
	}

	public static void CreateServiceByBootBroadcast(Context context) {
		sharedata = new ShareData(context,PREF_NAME);
		String _ip = sharedata.GetShareData("ip");
		String _channelid = sharedata.GetShareData("channelid");
		// Nothing is scheduled unless both values were stored by an earlier CreateService.
		if(_ip != null && _channelid != null)
			CreateService(context,_ip, _channelid);
	}
	
	
	/**
	 * Each run reads ip and channelid back from storage, so the latest values from CreateService
	 * are used.
	 */
	private void GetRemoteNotification() {
		sharedata = new ShareData(_mCtx,PREF_NAME);
		String ip = sharedata.GetShareData("ip");
		Map<String, String> postDataParams = new HashMap<String, String>();
		postDataParams.put("channelid",sharedata.GetShareData("channelid"));
        new ReqTask(new ReqTask.Delegate() {
                @Override
                public void execute(String jsonData) {
                    if(jsonData != null && !jsonData.equals("")){
                        try {
                            JSONObject root = new JSONObject(jsonData);
                            System.out.println("RemoteNotificationHandleService push_type:"+root.optString("push_type"));
                            // optString gives an empty string for a missing push_type, so new
                            // JSONArray throws and the catch drops the whole response, push
                            // entries included.
                            JSONArray push_type = new JSONArray(root.optString("push_type"));
                            for(int i = 0;i< push_type.length();++i) {
                                JSONObject obj = push_type.optJSONObject(i);
                                LocalNotification.CreateNotification(_mCtx, obj.optInt("id"), obj.optString("name") );
                            }
                            String gameName = "消息";
                            try{
                            	// If getGameName throws, the fixed fallback title above is kept.
                            	gameName = StarUtils.getGameName(_mCtx);
                            }
                            catch(Exception e){
                            }

                            System.out.println("RemoteNotificationHandleService push:"+root.optString("push"));
                            JSONArray push = new JSONArray(root.optString("push"));
                            for(int i = 0;i< push.length();++i){
                                JSONObject obj = push.optJSONObject(i);
                                // ptype and time are read as text and parsed, so a JSON number or
                                // a numeric string both work; type is compared with equals, so
                                // only the strings "1" and "2" match, and other entries are
                                // skipped.
                                int _ptype = Integer.parseInt(obj.optString("ptype"));
                                String _content = obj.optString("content");
                                long _time = Long.parseLong(obj.optString("time"));
                                // type 1: time is seconds after today's midnight; type 2: absolute epoch seconds
                                if(obj.opt("type").equals("1")){
                                    System.out.println("RemoteNotificationHandleService push 1:"+obj.optString("content")+" "+obj.optString("time"));
                                    RemoteNotificationHandleService.this.sendNotification(_ptype, gameName ,_content , _time+RemoteNotificationHandleService.getTimesmorning());
                                }
                                else if(obj.opt("type").equals("2")){
                                    System.out.println("RemoteNotificationHandleService push 2:"+obj.optString("content")+" "+obj.optString("time"));
                                    RemoteNotificationHandleService.this.sendNotification(_ptype,  gameName, _content, _time);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            } ,postDataParams,ip,"POST").execute();
	}

	// Epoch seconds of today's midnight in local time
	public static int getTimesmorning(){
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.MILLISECOND, 0);
		return (int) (cal.getTimeInMillis()/1000);
	}

	private void sendNotification(int pid,String title, String message,long time){
		// time is in epoch seconds, so it is turned into milliseconds. For example, type 1 with
		// time 3600 means 01:00 today, and at 00:30 the delay is 1,800,000 ms.
		long triggerTimedelta = 1000*time - System.currentTimeMillis();
		System.out.println("RemoteNotificationHandleService sendNotification:"+(1000*time)+" "+System.currentTimeMillis());
		// Times already past give a zero or negative delta and are dropped.
		if(triggerTimedelta >0){
			LocalNotification.SetNotification(_mCtx, pid, triggerTimedelta,  title,  message,  message, "app_icon", "star_smallicon", "#FFFFFF",  0);
		}
	}

	@Override
	public ListenableWorker.Result doWork() {
		GetRemoteNotification();
		// Result.success is returned whatever the request yields, so WorkManager never retries a
		// run, and the next period polls again.
		return ListenableWorker.Result.success();
	}

}
