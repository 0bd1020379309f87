/*
 * Guards push requests before they reach a ToastPushManager, reporting a null activity or
 * configuration as INVALID_PARAMETER and a null manager as NOT_INITIALIZED. queryPush requires a
 * callback and drops the request with a warning when there is none, while registerPush treats its
 * callback as optional.
 */
package com.pridalio.android.gamebase.toastpush;

import android.app.Activity;

import com.pridalio.android.gamebase.GamebaseCallback;
import com.pridalio.android.gamebase.GamebaseDataCallback;
import com.pridalio.android.gamebase.base.GamebaseError;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.base.push.PushConfiguration;

public class ToastPushHelper {

	 public static void queryPush(final ToastPushManager controller, Activity activity, final GamebaseDataCallback<PushConfiguration> callback) {
		 if (callback == null) {
			 Logger.w("GamebaseToastPushNullChecker", "queryPush() failed : callback is null");
			 return;
		 }

		 // Activity is checked before the manager, so a missing activity is reported even when the
		 // manager is also null.
		 if (activity == null) {
			 callback.onCallback(null, GamebaseError.newErrorWithAppendMessage("com.pridalio.android.gamebase.toastpush.GamebaseToastPushNullChecker",
				 GamebaseError.INVALID_PARAMETER, "queryPush() failed : activity is null"));
			 return;
		 }

		 if (controller == null) {
			 callback.onCallback(null, GamebaseError.newError("com.pridalio.android.gamebase.toastpush.GamebaseToastPushNullChecker", GamebaseError.NOT_INITIALIZED));
			 return;
		 }

		 controller.queryPush(activity, callback);
	 }

	 /**
	  * Each error is delivered only if a callback was given; without one, a failed check returns
	  * silently. On success the callback, possibly null, is passed on to the manager.
	  */
	 public static void registerPush(final ToastPushManager controller, final Activity activity, final PushConfiguration pushConfiguration, final GamebaseCallback callback) {
		 if (activity == null) {
			 if (callback != null) {
				 callback.onCallback(GamebaseError.newErrorWithAppendMessage("com.pridalio.android.gamebase.toastpush.GamebaseToastPushNullChecker", GamebaseError.INVALID_PARAMETER, "registerPush() failed : activity is null"));
			 }
			 return;
		 }

		 if (pushConfiguration == null) {
			 if (callback != null) {
				 callback.onCallback(GamebaseError.newErrorWithAppendMessage("com.pridalio.android.gamebase.toastpush.GamebaseToastPushNullChecker", GamebaseError.INVALID_PARAMETER, "registerPush() failed : pushConfiguration is null"));
			 }
			 return;
		 }

		 if (controller == null) {
			 if (callback != null) {
				 callback.onCallback(GamebaseError.newError("com.pridalio.android.gamebase.toastpush.GamebaseToastPushNullChecker", GamebaseError.NOT_INITIALIZED));
			 }
			 return;
		 }

		 controller.registerPush(activity, pushConfiguration, callback);
	 }
}
