/*
 * Handles the show-notification broadcast. When the action matches and the ENABLE_NOTIFICATION
 * preference is not false, it parses the RECEIVE_DATA extra as JSON. It then passes the title,
 * message, URI and extra fields to Notifier.
 */
package com.netease.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息广播接收器：用于负责接收显示通知的广播
 */
public final class NotificationReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d("NtPush", "NotificationReceiver.onReceive()...");

		String action = intent.getAction();
		Log.d("NtPush", "action=" + action);

		SharedPreferences sharedPrefs = context.getSharedPreferences(
				Constants.SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE);
		
		// Defaults to true, so notifications show until the preference is explicitly set to false.
		boolean enableMsg = sharedPrefs.getBoolean(
				Constants.ENABLE_NOTIFICATION, true);

		if (Constants.ACTION_SHOW_NOTIFICATION.equals(action) && enableMsg) {
			// 通知栏
			String receiveData = intent.getStringExtra(Constants.RECEIVE_DATA);
			try {
				JSONObject jsonObject = new JSONObject(receiveData);
				// getString throws JSONException if any of the four keys is missing, so a partial
				// payload is only logged and no notification appears.
				String notificationTitle = jsonObject
						.getString(Constants.NOTIFICATION_TITLE);
				String notificationMessage = jsonObject
						.getString(Constants.NOTIFICATION_MESSAGE);
				String notificationUri = jsonObject
						.getString(Constants.NOTIFICATION_URI);
				String notificationEx = jsonObject
						.getString(Constants.NOTIFICATION_EXT);

				Log.d("NtPush", "notificationTitle=" + notificationTitle);
				Log.d("NtPush", "notificationMessage=" + notificationMessage);
				Log.d("NtPush", "notificationUri=" + notificationUri);
				Log.d("NtPush", "notificationExt=" + notificationEx);

				// A new Notifier is created for every broadcast.
				Notifier notifier = new Notifier(context);
				notifier.notify(notificationTitle, notificationMessage,
						notificationUri, notificationEx);

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}
