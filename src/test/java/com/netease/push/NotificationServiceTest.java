/*
 * Runs NotificationService under Robolectric against local PushServer instances whose address is
 * stored under Constants.PUSH_SERV in shared preferences. The service connects in the background,
 * so the tests poll for results while idling the main looper, checking the token command, the
 * heartbeat after the shadow clock is advanced, reconnection to a second server with the stored
 * token, and the notifications posted to the shadow NotificationManager. Display settings are
 * switched off one at a time in the same preferences before a show-notification broadcast.
 */
package com.netease.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import com.netease.push.server.PushServer;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
// Network instrumented: its clock is Robolectric's, so the test can move it past the 300 s heartbeat period.
@Config(instrumentedPackages = "com.netease.push.Network")
public class NotificationServiceTest {

	private static void await(BooleanSupplier cond) throws InterruptedException {
		// Polls up to 200 times with 100 ms sleeps, about 20 seconds, idling the main looper each
		// pass so work posted to the main thread runs; the final assert fails the test if the
		// condition still does not hold.
		for (int i = 0; i < 200 && !cond.getAsBoolean(); i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(cond.getAsBoolean());
	}

	@Test
	public void connectsSendsTokenAndHeartbeatAndPostsNotification() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		SharedPreferences prefs = app.getSharedPreferences(Constants.SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE);
		PushServer server = new PushServer();
		// commit writes synchronously, so the service reads this address when it is created below.
		prefs.edit().putString(Constants.PUSH_SERV, server.address()).commit();
		// The notification is queued on the server before the service starts and is expected to
		// arrive once the service connects.
		server.sendNotification("Title", "Hello", "", "ext1");
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

		ServiceController<NotificationService> c = Robolectric.buildService(NotificationService.class).create();
		// Waits for both the posted notification and the token the service stores after
		// connecting.
		await(() -> shadowOf(nm).size() == 1 && prefs.contains(Constants.NEW_TOKEN()));
		Notification n = shadowOf(nm).getAllNotifications().get(0);
		assertEquals("Title", shadowOf(n).getContentTitle().toString());
		assertEquals("Hello", shadowOf(n).getContentText().toString());
		List<String> got = server.received();
		// The first message the server receives must be the token command; the message itself is
		// shown if the assertion fails.
		assertTrue(got.get(0), got.get(0).contains("\"cmd\":\"token\""));

		// 301 seconds is one second past the heartbeat period.
		ShadowSystemClock.advanceBy(Duration.ofSeconds(301));
		await(() -> server.received().contains("{\"cmd\":\"hb\"}"));
		// The service is destroyed before the server is closed so no connection outlives the test.
		c.destroy();
		server.close();
	}

	@Test
	public void portlessServerConnectsNothingAndADroppedConnectionReconnectsWithTheStoredToken() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		SharedPreferences prefs = app.getSharedPreferences(Constants.SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE);
		PushServer first = new PushServer();
		PushServer second = new PushServer();
		// An address with no port is expected to make connect do nothing; the second connect below
		// uses a real address and stores a token.
		prefs.edit().putString(Constants.PUSH_SERV, "127.0.0.1").commit();
		ServiceController<NotificationService> c = Robolectric.buildService(NotificationService.class).create();
		c.get().connect();
		prefs.edit().putString(Constants.PUSH_SERV, first.address()).commit();
		c.get().connect();
		await(() -> prefs.contains(Constants.NEW_TOKEN()));
		String token = prefs.getString(Constants.NEW_TOKEN(), null);

		// Closing the first server drops the connection, and the address of the second server is
		// in place before the client reconnects.
		first.close();
		prefs.edit().putString(Constants.PUSH_SERV, second.address()).commit();
		// the client notices the dropped connection when its next heartbeat fails
		for (int i = 0; i < 10 && second.received().isEmpty(); i++) {
			// Each round moves the clock past one heartbeat period and then gives the client 1.5
			// seconds, for up to ten rounds.
			ShadowSystemClock.advanceBy(Duration.ofSeconds(301));
			Thread.sleep(1500);
		}
		await(() -> !second.received().isEmpty());
		// The first message to the new server must carry the token stored from the first
		// connection.
		assertEquals(token, new JSONObject(second.received().get(0)).getString("token"));
		c.destroy();
		second.close();
	}

	/** Sets one push setting, then broadcasts a show-notification request as the service does. */
	private static ShadowNotificationManager show(String setting, String uri) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Storing false switches the named setting off, committed before the broadcast so the
		// receiver sees it.
		app.getSharedPreferences(Constants.SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE).edit().putBoolean(setting, false).commit();
		JSONObject data = new JSONObject().put(Constants.NOTIFICATION_TITLE, "T").put(Constants.NOTIFICATION_MESSAGE, "M")
				.put(Constants.NOTIFICATION_URI, uri).put(Constants.NOTIFICATION_EXT, "x");
		app.sendBroadcast(new Intent(Constants.ACTION_SHOW_NOTIFICATION).putExtra(Constants.RECEIVE_DATA, data.toString()));
		// Idling the main looper delivers the broadcast before the caller inspects the
		// notifications.
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
	}

	@Test
	public void untitledCommandOrSwitchedOffPostsNothing() throws Exception {
		NotificationService service = Robolectric.buildService(NotificationService.class).create().get();
		// A notify command with no title is expected to post nothing.
		service.onReceiveCmd(new JSONObject().put("cmd", "notify").put(Constants.NOTIFICATION_MESSAGE, "M")
				.put(Constants.NOTIFICATION_URI, "").put(Constants.NOTIFICATION_EXT, "x"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, shadowOf((NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE)).size());
		// With notifications switched off, the broadcast posts nothing either.
		assertEquals(0, show(Constants.ENABLE_NOTIFICATION, "").size());
	}

	@Test
	public void soundAndVibrateSettingsAndUriAreHonoured() throws Exception {
		Notification n = show(Constants.ENABLE_NOTIFICATION_SOUND, "http://localhost/news").getAllNotifications().get(0);
		// With sound switched off, only DEFAULT_VIBRATE is expected among the defaults.
		assertEquals(Notification.DEFAULT_VIBRATE, n.defaults);
		// Tapping the notification is expected to open the given URI with ACTION_VIEW and carry
		// the ext value as an extra.
		Intent tap = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(Intent.ACTION_VIEW, tap.getAction());
		assertEquals("http://localhost/news", tap.getDataString());
		assertEquals("x", tap.getStringExtra(Constants.NOTIFICATION_EXT));
	}
}
