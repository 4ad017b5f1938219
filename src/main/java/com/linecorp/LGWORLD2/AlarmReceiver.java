/*
 * Turns push messages delivered by the push client SDK into a system notification.
 * onReceiveNotifyMessage drops messages that may not be shown or carry no text. It then reads the
 * app's sound and vibration settings, builds a notification whose tap reopens the app's launch
 * activity with the message attached as extras, and posts it. onGetNewDevId only logs the new
 * device id.
 */
package com.linecorp.LGWORLD2;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.netease.push.utils.AppInfo;
import com.netease.push.utils.NotifyMessage;
import com.netease.push.utils.PushSetting;
import com.netease.pushclient.PushClientReceiver;

public class AlarmReceiver extends PushClientReceiver {
    public static final String TAG = "NGPush_" + AlarmReceiver.class.getSimpleName();
	/**
	 * Stays 0 and is used as the notification id, so each new notification replaces the one
	 * already on screen instead of stacking.
	 */
	private int MSG_ID = 0;

    @Override
    public void onGetNewDevId(Context context, String devId) {
        Log.d(TAG, "NewDevID: " + devId);
    }

    @Override
    public void onReceiveNotifyMessage(Context context,
            NotifyMessage notifyMsg) {
        Log.d(TAG, "onReceiveNotifyMessage:" + notifyMsg);
        // A message is dropped when canMsgShow refuses, or when title and body are both empty; one
        // non-empty field is enough to show it.
        if (!canMsgShow(context)
                || (notifyMsg.mTitle.length() == 0 && notifyMsg.mMsg.length() == 0)) {
            Log.e(TAG, "abandon msg");
            return;
        }

        AppInfo appInfo = PushSetting.getAppInfo(context);
        // Without stored settings, a fresh AppInfo built from this package name supplies the flags
        // and package for the launch intent.
        if (appInfo == null) {
            appInfo = new AppInfo(context.getPackageName());
        }

        Log.d("Notifier","notify");
        Log.d("Notifier","notifyMessage:"+notifyMsg);
        Log.d("Notifier","appInfo:"+appInfo);

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.notification)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), context.getApplicationInfo().icon))
                .setContentTitle(notifyMsg.mTitle)
                .setContentText(notifyMsg.mMsg)
                .setOnlyAlertOnce(appInfo.mbEnableSound)
                .setWhen(System.currentTimeMillis())
                .setAutoCancel(true)
                .setStyle(new NotificationCompat.BigTextStyle()
                        .bigText(notifyMsg.mMsg));

        // Sound and vibration defaults are OR-ed in only when the settings enable them; 0 means
        // neither.
        int defaults = 0;
        if (appInfo.mbEnableSound) {
            defaults |= Notification.DEFAULT_SOUND;
        }
        if (appInfo.mbEnableVibrate) {
            defaults |= Notification.DEFAULT_VIBRATE;
        }

        mBuilder.setDefaults(defaults);
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(appInfo.mPackageName);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("NOTIFICATION_TITLE", notifyMsg.mTitle);
        intent.putExtra("NOTIFICATION_MESSAGE", notifyMsg.mMsg);
        intent.putExtra("NOTIFICATION_EXT", notifyMsg.mExt);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and overwrites its
        // extras, so a tap delivers the latest message's title, body and ext.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        mBuilder.setContentIntent(pendingIntent);
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.notify(MSG_ID, mBuilder.build());
    }
}
