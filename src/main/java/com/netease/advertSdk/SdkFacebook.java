/*
 * Wraps one shared Facebook AppEventsLogger behind static methods. init stores the context and
 * creates the logger. The handle methods log fixed standard event names with a value of 0.0, or
 * with the given revenue for purchases. onResume and onPause forward to the logger's app
 * activation calls.
 */
package com.netease.advertSdk;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.facebook.AppEventsLogger;

public class SdkFacebook 
{
	private static final String TAG = "AdvertFacebook";
	/**
	 * Null until init runs, and every logging method dereferences it, so init must be called
	 * first.
	 */
	private static AppEventsLogger s_logger = null;
	/**
	 * Kept only for the activateApp and deactivateApp calls in onResume and onPause.
	 */
	private static Context s_ctx = null;
	
	public static void init(Context ctx)
	{
		Log.d(TAG, "init");
		
		s_ctx = ctx;		
		s_logger = AppEventsLogger.newLogger(ctx);
	}
	
	public static void logEvent(String eventName, Double valueToSum, Bundle param)
	{
		Log.d(TAG, "logEvent");
		Log.d(TAG, "eventName:" + eventName);
		Log.d(TAG, "valueToSum:" + String.valueOf(valueToSum));
		
		if (param != null)
		{
			Log.d(TAG, "bundle:" + param.toString());
		}

		s_logger.logEvent(eventName, valueToSum, param);
	}
	
	public static void handleLevel(String level)
	{
		Log.d(TAG, "handleLevel:" + level);
		
		Bundle param = new Bundle();
		param.putString("fb_level", level);
		s_logger.logEvent("fb_mobile_level_achieved", 0.0, param);
	}
	
	public static void handleActivate()
	{
		Log.d(TAG, "handleActivate");
		
		s_logger.logEvent("fb_mobile_activate_app", 0.0, null);
	}
	
	public static void handleRegistration(Bundle param)
	{
		Log.d(TAG, "handleRegistration");
		
		s_logger.logEvent("fb_mobile_complete_registration", 0.0, param);
	}
	
	public static void handlePurchase(Double revenue, Bundle param)
	{
		Log.d(TAG, "handlePurchase");
		
		s_logger.logEvent("fb_mobile_purchase", revenue, param);
	}
	
	public static void onResume()
	{
		Log.d(TAG, "onResume");
		
		AppEventsLogger.activateApp(s_ctx);
	}
	
	public static void onPause() 
	{
		Log.d(TAG, "onPause");
		
		AppEventsLogger.deactivateApp(s_ctx);
	}
}
