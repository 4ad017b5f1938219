// Stand-in for the second push client SDK's settings reader (com.netease.push.utils, not in the tree, no registry serves it).
// Reads the app's push settings from the preferences com.netease.push.Constants names; null when none is stored.
package com.netease.push.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.netease.push.Constants;

public class PushSetting {
	public static AppInfo getAppInfo(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(Constants.SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE);
		if (!prefs.contains(Constants.ENABLE_NOTIFICATION_SOUND) && !prefs.contains(Constants.ENABLE_NOTIFICATION_VIBRATE)) {
			return null;
		}
		AppInfo info = new AppInfo(context.getPackageName());
		info.mbEnableSound = prefs.getBoolean(Constants.ENABLE_NOTIFICATION_SOUND, true);
		info.mbEnableVibrate = prefs.getBoolean(Constants.ENABLE_NOTIFICATION_VIBRATE, true);
		return info;
	}
}
