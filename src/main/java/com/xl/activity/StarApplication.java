package com.xl.activity;

import android.app.Application;

import com.ixvinia.analytics.appsflayer.AppsFlayerAnalytics;
import com.ixvinia.analytics.facebook.FacebookAnalytics;
import com.ixvinia.analytics.kochava.KochavaAnalytics;

/**
 * The game's application: starts the analytics SDKs that the manifest's meta-data switches on.
 */
public class StarApplication extends Application {
	@Override
	public void onCreate() {
		super.onCreate();
		AppsFlayerAnalytics.Init(this);
		FacebookAnalytics.Init(this);
		KochavaAnalytics.Init(this);
	}
}
