/*
 * Posts a status-bar notification for one pushed message. The constructor opens the shared
 * preferences once, and each notify call reads the sound and vibrate switches from them, builds
 * the tap intent, wraps it in a PendingIntent and hands the notification to the
 * NotificationManager. Each call takes a new id from a counter shared by all instances, so
 * notifications in one process don't replace each other.
 */
package com.netease.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

/**
 * 通知栏：显示 NotificationReceiver 收到的通知
 */
public class Notifier {

	/**
	 * Shared by every Notifier and incremented before use, so the first notification gets id 1; it
	 * starts again from 0 when the process restarts.
	 */
	private static int notificationId = 0;

	private Context context;
	private SharedPreferences sharedPrefs;

	public Notifier(Context context) {
		this.context = context;
		sharedPrefs = context.getSharedPreferences(Constants.SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE);
	}

	public void notify(String title, String message, String uri, String ext) {
		Log.d("NtPush", "Notifier.notify()...");
		// Both switches default to on when unset, so with no stored preferences defaults is
		// DEFAULT_SOUND | DEFAULT_VIBRATE.
		int defaults = 0;
		if (sharedPrefs.getBoolean(Constants.ENABLE_NOTIFICATION_SOUND, true)) {
			defaults |= Notification.DEFAULT_SOUND;
		}
		if (sharedPrefs.getBoolean(Constants.ENABLE_NOTIFICATION_VIBRATE, true)) {
			defaults |= Notification.DEFAULT_VIBRATE;
		}

		// 点击通知：有 URI 时打开 URI，否则启动应用
		Intent intent;
		if (uri != null && uri.length() > 0) {
			intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
		} else {
			intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		}
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra(Constants.NOTIFICATION_TITLE, title);
		intent.putExtra(Constants.NOTIFICATION_MESSAGE, message);
		intent.putExtra(Constants.NOTIFICATION_EXT, ext);
		// Used as both the PendingIntent request code and the notification id; a distinct request
		// code keeps FLAG_UPDATE_CURRENT from overwriting the extras of an earlier notification's
		// intent.
		int id = ++notificationId;
		PendingIntent pendingIntent = PendingIntent.getActivity(context, id, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

		Notification notification = new NotificationCompat.Builder(context)
				.setSmallIcon(context.getApplicationInfo().icon)
				.setContentTitle(title)
				.setContentText(message)
				.setWhen(System.currentTimeMillis())
				.setAutoCancel(true)
				.setDefaults(defaults)
				.setContentIntent(pendingIntent)
				.build();
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		manager.notify(id, notification);
	}
}
