/*
 * Reports app events and purchases to the Facebook SDK's app events logger when the OPEN_FACEBOOK
 * meta-data value is "1". Init stores the Application and that flag in static fields, so Send and
 * SendPurchase do nothing until it has run with the flag on. Send maps the shared AnalyticsEvent
 * names to Facebook's standard event names and logs only the name. SendPurchase logs a USD amount.
 */
package com.ixvinia.analytics.facebook;

import android.app.Application;
import android.util.Log;

import com.facebook.FacebookSdk;
import com.facebook.LoggingBehavior;
import com.facebook.appevents.AppEventsLogger;
import com.ixvinia.analytics.AnalyticsEvent;
import com.ixvinia.analytics.Utils;

import java.math.BigDecimal;
import java.util.Currency;

import org.json.JSONException;
import org.json.JSONObject;

public class FacebookAnalytics {
	private static boolean open_facebook  = false;
	private static Application application;
	private static AppEventsLogger logger;
	public static void Init(Application application) {
		FacebookAnalytics.application = application;
		open_facebook = String.valueOf(Utils.getObjectFromApplicationMetaData(application, "OPEN_FACEBOOK")).equals("1");

		if (open_facebook) {
			Log.e("TrxqAnalyticApplication", "open_facebook:" + open_facebook);
			// activateApp is called first, and then automatic event logging and SDK logging of app
			// events are switched on.
			AppEventsLogger.activateApp(application);
			FacebookSdk.setAutoLogAppEventsEnabled(true);
			FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS);
			// Debug mode uses the same "1" rule as the enable flag.
			boolean Analytics_Debug = String.valueOf(Utils.getObjectFromApplicationMetaData(application, "Analytics_Debug")).equals("1");
			if (Analytics_Debug)
				FacebookSdk.setIsDebugEnabled(Analytics_Debug);
		}
	}
	 public static void Send(String eventName, String eventData){
		if(open_facebook){
			if(eventData != null){
				try {
					new JSONObject(eventData);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			if(AnalyticsEvent.RegistrationComplete.equals(eventName)){
				eventName = "fb_mobile_complete_registration";
			}
			else if(AnalyticsEvent.CheckoutStart.equals(eventName)){
				eventName = "fb_mobile_initiated_checkout";
			}
			else if(AnalyticsEvent.AddPaymentInfo.equals(eventName)){
				eventName = "fb_mobile_add_payment_info";
			}
			else if(AnalyticsEvent.LevelAchieved.equals(eventName)){
				eventName = "fb_level";
			}
			else if(AnalyticsEvent.Achievement.equals(eventName)){
				eventName = "fb_mobile_achievement_unlocked";
			}
			else if(AnalyticsEvent.TutorialComplete.equals(eventName)){
				eventName = "fb_mobile_tutorial_completion";
			}
			// A new logger is made for each call; unmapped names are logged as given, with no
			// parameters.
			AppEventsLogger.newLogger(application).logEvent(eventName);
		}
	 }
	 public static void SendPurchase(String price){
		 if(open_facebook){
			 // For example, "4.99" is logged as 4.99 USD; a null or non-numeric price throws from
			 // Double.parseDouble before anything is logged.
			 AppEventsLogger.newLogger(application).logPurchase(BigDecimal.valueOf(Double.parseDouble(price)),Currency.getInstance("USD"));
		 }
	 }
}
