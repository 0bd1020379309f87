/*
 * Sends app events and purchases to the Kochava Tracker when the OPEN_KOCHAVA meta-data value is
 * "1". Init configures the Tracker with the KOCHAVA_GUID app id. Send turns the shared
 * AnalyticsEvent names into numeric event types, and SendPurchase sends a priced USD event. Both
 * do nothing until Init has turned the static flag on.
 */
package com.ixvinia.analytics.kochava;

import android.app.Application;
import android.util.Log;

import com.kochava.base.Tracker;
import com.ixvinia.analytics.AnalyticsEvent;
import com.ixvinia.analytics.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class KochavaAnalytics {
	private static boolean open_kochava = false;
	public static void Init(Application application){
		open_kochava = String.valueOf(Utils.getObjectFromApplicationMetaData(application, "OPEN_KOCHAVA")).equals("1");
		if(open_kochava){
			Log.e("TrxqAnalyticApplication","KOCHAVA_GUID:"+(String)Utils.getObjectFromApplicationMetaData(application, "KOCHAVA_GUID"));
			// KOCHAVA_GUID is cast to String, so it must be stored as a string meta-data value.
			Tracker.configure(new Tracker.Configuration(application)
				.setAppGuid((String)Utils.getObjectFromApplicationMetaData(application, "KOCHAVA_GUID"))
				.setLogLevel(3));
		}
	}
	public static void Send(String eventName, String eventData){
		if(open_kochava){
			if(eventData != null){
				try {
					new JSONObject(eventData);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			// Kochava standard event type ids; 0 means a custom event sent by name
			int eventType = 0;
			if(AnalyticsEvent.RegistrationComplete.equals(eventName)){
				eventType  = 8;
			}
			else if(AnalyticsEvent.CheckoutStart.equals(eventName)){
				eventType  = 4;
			}
			else if(AnalyticsEvent.LevelAchieved.equals(eventName)){
				eventType  = 5;
			}
			else if(AnalyticsEvent.Achievement.equals(eventName)){
				eventType  = 1;
			}
			else if(AnalyticsEvent.TutorialComplete.equals(eventName)){
				eventType  = 10;
			}
			else if(AnalyticsEvent.AddPaymentInfo.equals(eventName)){
				eventType  = 2;
			}
			// For example, LevelAchieved gives type 5 and is sent by type, while Purchase or a
			// custom name leaves 0 and is sent by its name.
			if(eventType != 0){
				Tracker.sendEvent(new Tracker.Event(eventType));
			}
			else{
				Tracker.sendEvent(new Tracker.Event(eventName));
			}
		}
	}
	public static void SendPurchase(String price){
		 if(open_kochava){
			Tracker.Event myEvent = new Tracker.Event(6);
			// A null or non-numeric price throws from Double.parseDouble before anything is sent.
			myEvent.setPrice(Double.parseDouble(price));
			myEvent.setCurrency("USD");
			Tracker.sendEvent(myEvent);
		 }
	}
}
