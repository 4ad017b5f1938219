// Stand-in for the second push client SDK's receiver (com.netease.pushclient, not in the tree, no registry serves it).
// It turns that SDK's broadcasts (the actions below; a run sends them in the SDK's place) into the two callbacks
// AlarmReceiver overrides, and tells whether a message may be shown.
package com.netease.pushclient;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.netease.push.Constants;
import com.netease.push.utils.NotifyMessage;

public abstract class PushClientReceiver extends BroadcastReceiver {
	public static final String ACTION_NOTIFY_MESSAGE = "com.netease.pushclient.NOTIFY_MESSAGE";
	public static final String ACTION_NEW_DEVID = "com.netease.pushclient.NEW_DEVID";
	public static final String EXTRA_TITLE = "title";
	public static final String EXTRA_MSG = "msg";
	public static final String EXTRA_EXT = "ext";
	public static final String EXTRA_DEVID = "devid";

	@Override
	public void onReceive(Context context, Intent intent) {
		if (ACTION_NOTIFY_MESSAGE.equals(intent.getAction())) {
			onReceiveNotifyMessage(context, new NotifyMessage(orEmpty(intent.getStringExtra(EXTRA_TITLE)),
					orEmpty(intent.getStringExtra(EXTRA_MSG)), orEmpty(intent.getStringExtra(EXTRA_EXT))));
		} else if (ACTION_NEW_DEVID.equals(intent.getAction())) {
			onGetNewDevId(context, intent.getStringExtra(EXTRA_DEVID));
		}
	}

	public abstract void onReceiveNotifyMessage(Context context, NotifyMessage notifyMsg);

	public abstract void onGetNewDevId(Context context, String devId);

	/** False when notifications are switched off in the push settings. */
	public boolean canMsgShow(Context context) {
		return context.getSharedPreferences(Constants.SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE)
				.getBoolean(Constants.ENABLE_NOTIFICATION, true);
	}

	private static String orEmpty(String s) {
		return s == null ? "" : s;
	}
}
