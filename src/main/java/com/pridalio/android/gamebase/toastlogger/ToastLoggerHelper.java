/*
 * Checks arguments for the logging facade and forwards valid calls to the ToastLoggerManager
 * singleton. A rejected call is never reported back to the caller: it only writes a warning and
 * returns. Initialisation comes in two forms, one reporting its outcome through a GamebaseCallback
 * and one taking a LoggerConfiguration. Every logging method reaches ToastLoggerManager.log with a
 * non-null field map.
 */
package com.pridalio.android.gamebase.toastlogger;

import android.content.Context;

import com.pridalio.android.gamebase.GamebaseCallback;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.toastlogger.data.CrashListener;
import com.pridalio.android.gamebase.toastlogger.data.LoggerListener;
import com.pridalio.android.logger.LogLevel;

import java.util.HashMap;
import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public class ToastLoggerHelper {

	/**
	 * The callback is checked first, and if context is then null the callback is never invoked, so
	 * the caller gets no result at all.
	 */
	public static void initializeWithCallback(Context context,final GamebaseCallback callback){
		if (callback == null) {
			Logger.w("GamebaseToastLoggerNullChecker", "initialize() failed : callback is null");
			return;
		}
		if (context == null) {
			Logger.w("GamebaseToastLoggerNullChecker", "initialize() failed : context is null");
			return;
		}

		// Adapts the manager's Kotlin Function1 completion to GamebaseCallback by passing its
		// GamebaseException through unchanged.
		ToastLoggerManager.INSTANCE.initialize(context, new Function1<GamebaseException, Unit>() {
			@Override
			public Unit invoke(GamebaseException gamebaseException) {
				callback.onCallback(gamebaseException);
				return null;
			}
		});
	}

	public static void initializeWithConfiguration(Context context, LoggerConfiguration configuration){
		if (context == null) {
			Logger.w("GamebaseToastLoggerNullChecker", "initialize() failed : context is null");
			return;
		}
		if (configuration == null) {
			Logger.w("GamebaseToastLoggerNullChecker", "initialize() failed : loggerConfiguration is null");
			return;
		}

		String appKey = configuration.getAppKey();
		// An empty app key is rejected in the same way as a missing one, so this path only ever
		// hands the manager a configuration with a non-empty key.
		if( appKey == null || appKey.equals("") ) {
			Logger.w("GamebaseToastLoggerNullChecker", "initialize() failed : appKey is not exist.");
			return;
		}

		ToastLoggerManager.INSTANCE.initialize(context, configuration);
	}

	public static void setCrashListener(CrashListener listener){
		if (listener == null) {
			Logger.w("GamebaseToastLoggerNullChecker", "setCrashListener() failed : listener is null");
			return;
		}

		ToastLoggerManager.INSTANCE.setCrashListener(listener);
	}

	
	public static void setLoggerListener(LoggerListener listener){
		if (listener == null) {
			Logger.w("GamebaseToastLoggerNullChecker", "setLoggerListener() failed : listener is null");
			return;
		}

		ToastLoggerManager.INSTANCE.setLoggerListener(listener);
	}

	public static void log(@android.support.annotation.NonNull LogLevel level, String message)  {
		// Delegates with null fields, which logWithFields replaces with an empty map.
		logWithFields(level, message, null);
	}


	/**
	 * log a message with optional fields; null keys are dropped and null values are logged as "null"
	 */
	public static void logWithFields(@android.support.annotation.NonNull LogLevel level, String message, Map<String, String> fields)  {
		// An empty message is rejected as well, even though the warning text says null.
		if( message == null || message.equals("") ) {
			Logger.w("GamebaseToastLoggerNullChecker", "log(" + level.name() + ") failed : message is null");
			return;
		}

		if (fields == null) {
			Map<String, String> fieldsMap = new HashMap<>();

			ToastLoggerManager.INSTANCE.log( level, message, fieldsMap );
			return;
		}

		// A map holding a null key or a null value is copied: null keys are dropped and null
		// values become the string "null", so {a=null, null=b, c=d} becomes {a="null", c=d}. A map
		// without nulls is passed on as given, not copied.
		if (fields.containsKey(null) || fields.containsValue(null)) {
			Map<String, String> fieldsMap = new HashMap<>();
			for (String key : fields.keySet()) {
				if( key == null ){
					continue;
				}
				String value = fields.get(key);
				if( value == null ){
					value = "null";
				}

				fieldsMap.put(key,value );
			}

			ToastLoggerManager.INSTANCE.log( level, message, fieldsMap );
			return;
		}

		ToastLoggerManager.INSTANCE.log( level, message, fields );
	}

	/**
	 * log a message in a format which follows String.format() rule
	 */
	public static void logFormatted(@android.support.annotation.NonNull LogLevel level, String format, Object... args)  {
		if( format == null ) {
			Logger.w("GamebaseToastLoggerNullChecker", "log(" + level.name() + ") failed : format is null");
			return;
		}

		try {
			// Any exception from String.format, such as %d given a String argument, is caught
			// below, so a bad format only logs a warning and nothing is sent. Unlike
			// logWithFields, an empty formatted result is not rejected.
			String message = String.format(format, args);
			Map<String, String> fields = new HashMap<>();

			ToastLoggerManager.INSTANCE.log( level, message, fields );
		} catch( Exception e ) {
			e.printStackTrace();
			Logger.w("GamebaseToastLoggerNullChecker", "log(" + level.name() + ") failed. Exception occurred from String.format(...) : " + e.getMessage());
		}
	}

	public static void setUserField(String field, Object value){
		if (field == null) {
			Logger.w("GamebaseToastLoggerNullChecker", "setUserField() failed : field is null");
			return;
		}

		// A user field needs a non-empty name and a non-null value; the value is forwarded with
		// its Object type intact.
		if (field.equals("")) {
			Logger.w("GamebaseToastLoggerNullChecker", "setUserField() failed : field is empty");
			return;
		}

		if (value == null) {
			Logger.w("GamebaseToastLoggerNullChecker", "setUserField() failed : value is null");
			return;
		}

		ToastLoggerManager.INSTANCE.setUserField(field, value);
	}

}
