/*
 * Forwards app events and purchases to AppsFlyer when the OPEN_APPSFLAYER application meta-data
 * value is "1". Init must run first: it stores the Application and the on flag in static fields,
 * and until then every Send and SendPurchase call does nothing. Send renames the shared
 * AnalyticsEvent names to AppsFlyer's af_ event names and adds revenue or level values read from
 * the JSON in eventData. SendPurchase reports a USD amount as af_purchase.
 */
package com.ixvinia.analytics.appsflayer;

import android.app.Application;
import android.util.Log;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.appsflyer.AppsFlyerTrackingRequestListener;
import com.ixvinia.analytics.AnalyticsEvent;
import com.ixvinia.analytics.Utils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AppsFlayerAnalytics {
	/**
	 * Set only by Init and false until then, so both Send methods drop events that arrive earlier.
	 */
	private static boolean open_appsflayer = false;
	private static Application application;
	static AppsFlyerConversionListener conversionListener = new AppsFlyerConversionListener() {
		public void onInstallConversionDataLoaded(Map<String, String> conversionData) {
			for (String attrName : conversionData.keySet()) {
			}
		}
		public void onInstallConversionFailure(String errorMessage) {
		}
		public void onAppOpenAttribution(Map<String, String> attributionData) {
			for (String attrName : attributionData.keySet()) {
			}
		}
		public void onAttributionFailure(String errorMessage) {
		}
	};
	public static void Init(Application application){
		AppsFlayerAnalytics.application = application;
		// String.valueOf turns a missing key's null into "null", so only a value whose text is "1"
		// enables tracking; a string "1" and an integer 1 both qualify.
		open_appsflayer = String.valueOf(Utils.getObjectFromApplicationMetaData(application, "OPEN_APPSFLAYER")).equals("1");
		if(open_appsflayer){
			// The dev key is cast to String, so AF_KEY must be stored as a string meta-data value.
			String appsFlyerDevKey = (String)Utils.getObjectFromApplicationMetaData(application, "AF_KEY");
			Log.e("TrxqAnalyticApplication","open_appsflayer:"+appsFlyerDevKey);
			// init registers the key and the conversion listener before startTracking begins
			// sending with the same key.
			AppsFlyerLib.getInstance().init(appsFlyerDevKey, conversionListener,AppsFlayerAnalytics.application);
			AppsFlyerLib.getInstance().startTracking(AppsFlayerAnalytics.application,appsFlyerDevKey,new AppsFlyerTrackingRequestListener(){
				@Override
				public void onTrackingRequestFailure(String arg0) {
					Log.d("TrxqAnalyticApplication", arg0);
				}

				@Override
				public void onTrackingRequestSuccess() {
					Log.d("TrxqAnalyticApplication", "Got 200 response from server");
				}
			});
	    	
    		// Debug logging follows the same "1" rule as the enable flag.
    		boolean Analytics_Debug = String.valueOf(Utils.getObjectFromApplicationMetaData(application, "Analytics_Debug")).equals("1");
    		if(Analytics_Debug) 
    			AppsFlyerLib.getInstance().setDebugLog(Analytics_Debug);
		}
	}
	 public static void Send(String eventName, String eventData){
		if(open_appsflayer){
			// Missing or unparseable eventData leaves dataJSON null; the event is still sent, but
			// without values.
			JSONObject dataJSON = null;
			if(eventData != null){
				try {
					dataJSON = new JSONObject(eventData);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			Map<String, Object> eventValues = new HashMap<String, Object>();
			if(AnalyticsEvent.RegistrationComplete.equals(eventName)){
				eventName = "af_complete_registration";
			}
			else if(AnalyticsEvent.CheckoutStart.equals(eventName)){
				eventName = "af_initiated_checkout";
				// For example, eventData {"price":"4.99"} gives af_revenue "4.99", and a missing
				// price key gives an empty string.
				if(dataJSON != null)
					eventValues.put("af_revenue", dataJSON.optString("price"));
			}
			else if(AnalyticsEvent.AddPaymentInfo.equals(eventName)){
				eventName = "af_add_payment_info";
			}
			else if(AnalyticsEvent.LevelAchieved.equals(eventName)){
				eventName = "af_level_achieved";
				if(dataJSON != null)
					eventValues.put("af_level", dataJSON.optString("userLv"));
			}
			else if(AnalyticsEvent.Achievement.equals(eventName)){
				eventName = "af_achievement_unlocked";
			}
			else if(AnalyticsEvent.TutorialComplete.equals(eventName)){
				eventName = "af_tutorial_completion";
			}
			// Names with no mapping, such as Purchase or any custom name, go out unchanged with an
			// empty value map.
			AppsFlyerLib.getInstance().trackEvent(application,  eventName,eventValues);
		}
	 }
	 public static void SendPurchase(String price){
		 if(open_appsflayer){
			 Map<String, Object> eventValues = new HashMap<String, Object>();
			 eventValues.put("af_revenue", price);
			 eventValues.put("af_currency", "USD");
			 AppsFlyerLib.getInstance().trackEvent(application,  "af_purchase",eventValues);
		 }
	 }
}
