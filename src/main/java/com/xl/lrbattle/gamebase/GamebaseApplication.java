/*
 * Starts the Gamebase SDK with the application context and initializes AdjustAnalytics once the
 * base application has been created.
 */
package com.xl.lrbattle.gamebase;

import com.pridalio.android.gamebase.Gamebase;
import com.ixvinia.analytics.adjust.AdjustAnalytics;
import com.xl.activity.StarApplication;

public class GamebaseApplication extends StarApplication {

	public void onCreate() {
		super.onCreate();
		Gamebase.activeApp(this.getApplicationContext());
		AdjustAnalytics.Init(this);
	}
	
}
