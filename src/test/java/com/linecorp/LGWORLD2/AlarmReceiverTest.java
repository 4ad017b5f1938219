/*
 * Sends push broadcasts to the app and inspects what the receiver posts, through Robolectric's
 * notification manager shadow. One test checks where a tap on the notification leads. Another
 * checks when a message is dropped, and the last checks how sound and vibrate follow the switches
 * in the push library's shared preference file.
 */
package com.linecorp.LGWORLD2;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import com.netease.push.Constants;
import com.netease.pushclient.PushClientReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class AlarmReceiverTest {

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * The tests write switches into this preference file to steer what the receiver posts.
	 * Robolectric gives each test a fresh application, so the values do not carry over.
	 */
	private final SharedPreferences prefs = app.getSharedPreferences(Constants.SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE);
	private final ShadowNotificationManager nm = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));

	private void push(String title, String msg) {
		// The broadcast is limited to this package and always carries an ext of "e1". Idling the
		// main looper makes the receiver handle it before the caller asserts.
		app.sendBroadcast(new Intent(PushClientReceiver.ACTION_NOTIFY_MESSAGE).setPackage(app.getPackageName())
				.putExtra(PushClientReceiver.EXTRA_TITLE, title).putExtra(PushClientReceiver.EXTRA_MSG, msg)
				.putExtra(PushClientReceiver.EXTRA_EXT, "e1"));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void postsNotificationWhoseTapOpensLauncherWithExtras() {
		push("Title", "Text");
		Notification n = nm.getAllNotifications().get(0);
		assertEquals("Title", shadowOf(n).getContentTitle().toString());
		// The content intent's saved intent shows the tap target: the Launcher, with the title,
		// message and ext copied into extras.
		Intent tap = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals("com.linecorp.LGWORLD2.Launcher", tap.getComponent().getClassName());
		assertEquals("Title", tap.getStringExtra("NOTIFICATION_TITLE"));
		assertEquals("Text", tap.getStringExtra("NOTIFICATION_MESSAGE"));
		assertEquals("e1", tap.getStringExtra("NOTIFICATION_EXT"));
	}

	@Test
	public void dropsMessageWithNeitherTitleNorTextOrWhenSwitchedOff() {
		// An empty title and text post nothing, and with the switch off even a full message is
		// dropped. Once the switch is back on, text alone is enough, so the count ends at 1.
		push("", "");
		assertEquals(0, nm.size());
		prefs.edit().putBoolean(Constants.ENABLE_NOTIFICATION, false).commit();
		push("Title", "Text");
		assertEquals(0, nm.size());
		prefs.edit().putBoolean(Constants.ENABLE_NOTIFICATION, true).commit();
		push("", "only text");
		assertEquals(1, nm.size());
	}

	@Test
	public void soundAndVibrateFollowThePushSettingsAndAreOnWhenNoneStored() {
		push("Title", "Text");
		// No sound setting is stored yet, so both defaults are on. After sound is stored as false,
		// the notification read at index 0 has only vibrate.
		assertEquals(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE, nm.getAllNotifications().get(0).defaults);
		prefs.edit().putBoolean(Constants.ENABLE_NOTIFICATION_SOUND, false).commit();
		push("Title", "Text");
		assertEquals(Notification.DEFAULT_VIBRATE, nm.getAllNotifications().get(0).defaults);
	}
}
