/*
 * Sends Adjust events only when the app's meta-data turns Adjust on. Init must run first: it sets
 * the open_adjust flag that Send checks, and starts the Adjust SDK in sandbox or production mode
 * according to the Analytics_Debug meta-data.
 */
package com.ixvinia.analytics.adjust;

import android.app.Application;
import android.util.Log;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEvent;
import com.ixvinia.analytics.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class AdjustAnalytics {
	private static boolean open_adjust = false;
	public static void Init(Application application){
		// Only the value "1" turns Adjust on; a missing key becomes the string "null", which
		// leaves it off.
		open_adjust = String.valueOf(Utils.getObjectFromApplicationMetaData(application, "OPEN_ADJUST")).equals("1");
		if(open_adjust){
			String appToken = (String)Utils.getObjectFromApplicationMetaData(application, "ADJUST_APP_TOKEN");
			Log.e("TrxqAnalyticApplication","open_adjust:"+appToken);
			boolean Analytics_Debug = String.valueOf(Utils.getObjectFromApplicationMetaData(application, "Analytics_Debug")).equals("1");
			Adjust.onCreate(new AdjustConfig(application, appToken,
					Analytics_Debug ? AdjustConfig.ENVIRONMENT_SANDBOX : AdjustConfig.ENVIRONMENT_PRODUCTION));
		}
	}
	/**
	 * eventToken is the Adjust event token; a "price" in jsonData becomes the event's revenue in USD.
	 */
	public static void Send(String eventToken, String jsonData){
		if(open_adjust){
			AdjustEvent event = new AdjustEvent(eventToken);
			if(jsonData != null){
				try {
					// optString gives an empty string when there is no price, so no revenue is
					// set; {"price":"4.99"} gives a revenue of 4.99 USD.
					String price = new JSONObject(jsonData).optString("price");
					if(price.length() > 0)
						event.setRevenue(Double.parseDouble(price), "USD");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			Adjust.trackEvent(event);
		}
	}
}
