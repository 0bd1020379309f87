/*
 * Holds the shared event names that callers pass to the AppsFlyer, Facebook and Kochava Send
 * methods, which compare them by string equality to pick each service's own event name.
 */
package com.ixvinia.analytics;

public class AnalyticsEvent {
	public static final String CheckoutStart         = "CheckoutStart";
	public static final String AddPaymentInfo        = "AddPaymentInfo";
	public static final String RegistrationComplete  = "RegistrationComplete";
	public static final String LevelAchieved         = "LevelAchieved";
	public static final String Achievement           = "Achievement";
	public static final String TutorialComplete      = "TutorialComplete";
	public static final String Purchase              = "Purchase";
}
