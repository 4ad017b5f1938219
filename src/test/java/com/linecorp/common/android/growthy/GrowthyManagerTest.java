/*
 * Drives GrowthyManager against a local StatsServer and checks which paths it posts to and with
 * what bodies. These cover heartbeat, return and play times, new-account, the launch referrer, ad
 * tracking, event batches, profiles and retries. Setup clears the server and resets the private
 * sInstance singleton, so each getInstance builds a fresh manager. Answers arrive on other
 * threads, so the tests wait with server.await and by polling preferences.
 */
package com.linecorp.common.android.growthy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import server.StatsServer;
import server.StatsServer.Request;

import java.lang.reflect.Field;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class GrowthyManagerTest {
	/**
	 * The longest wait, in ms, for a request that must arrive. Shorter waits are used where a
	 * request must not arrive.
	 */
	private static final long WAIT = 5000;
	private Application app;
	private StatsServer server;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		server = StatsServer.start();
		server.clear();
		// Without this reset, getInstance would return the previous test's manager along with its
		// user and timers.
		Field f = GrowthyManager.class.getDeclaredField("sInstance");
		f.setAccessible(true);
		f.set(null, null);
	}

	private Request await(String path) throws Exception {
		// Waits for the first request to the path and checks that it names the LGWORLD2 app. The
		// failure message lists everything received.
		Request r = server.await(path, 1, WAIT);
		assertNotNull("server got no " + path + ": " + server.received(), r);
		assertEquals("LGWORLD2", r.appId);
		return r;
	}

	/** The library writes its preferences when the server's answer arrives, on another thread. */
	private void waitForPref(String file, String key, boolean present) throws InterruptedException {
		// Polls up to 50 × 100 ms and returns quietly on timeout, leaving the next assertion to
		// show the failure.
		for (int i = 0; i < 50 && app.getSharedPreferences(file, 0).contains(key) != present; i++) {
			Thread.sleep(100);
		}
	}

	private void setOnline(boolean online) {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(ConnectivityManager.class);
		// Sets a connected Wi-Fi network or none, broadcasts the change, and idles the main looper
		// so the receivers have acted.
		shadowOf(cm).setActiveNetworkInfo(online ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void beforeLoginStartSendsNoNewAccountThenLoginSendsItOncePerUser() throws Exception {
		GrowthyManager gm = GrowthyManager.getInstance(app);
		gm.start();
		assertTrue(await("/v2/common/heartbeat").ua.startsWith("Growthy/1.0.4.0;LGWORLD2/"));
		await("/v2/common/time/return");
		gm.stop();
		// With no user id, no new-account is sent; the 500 ms wait only has to show that nothing
		// came.
		assertNull(server.await("/v2/common/new-account", 1, 500));

		gm = GrowthyManager.getInstance(app, "user1", GrowthyManager.LoginType.LINE_LOGIN);
		assertEquals("user1", gm.getGrowthyClientInfo().mid);
		gm.start();
		// With user1 the user agent carries ";user1;" and new-account is sent. After SCC_Account
		// is stored in SCC_New_Account, a second start sends no second request.
		assertTrue(await("/v2/common/new-account").ua.contains(";user1;"));
		gm.stop();
		// stop sends the play time.
		await("/v2/common/time/play");
		waitForPref("SCC_New_Account", "SCC_Account", true);
		gm.start();
		assertNull(server.await("/v2/common/new-account", 2, 1000));
		gm.stop();
	}

	@Test
	public void startSendsLaunchReferrerAdTrackAndReturnTime() throws Exception {
		GrowthyManager.saveLaunchUri(app, Uri.parse("lgworld2://open?trtype=push&trid=42"));
		AdvertisingIdClient.setInfo("ad-1", false);
		GrowthyManager gm = GrowthyManager.getInstance(app, "u2", GrowthyManager.LoginType.GUEST_LOGIN);
		gm.start();
		// The launch URI's trtype and trid become type and trackId.
		assertEquals("{\"type\":\"push\",\"trackId\":\"42\"}", await("/v2/event/launch").body);
		assertEquals("{\"adTrackId\":\"ad-1\",\"isAdTrack\":true}", await("/v2/common/ad-track").body);
		assertEquals("{\"returnTime\":0}", await("/v2/common/time/return").body);
		gm.stop();
		// With ad tracking limited, the next start sends isAdTrack false and no adTrackId.
		AdvertisingIdClient.setInfo(null, true);
		// the launch URI is sent once: a 200 clears it
		waitForPref("SCC_PrefName", "LaunchURI", false);
		gm.start();
		assertEquals("{\"isAdTrack\":false}", server.await("/v2/common/ad-track", 2, WAIT).body);
		assertNull(server.await("/v2/event/launch", 2, 500));
		gm.stop();
	}

	@Test
	public void trackedEventsGoOutOnFlushAndOnStop() throws Exception {
		GrowthyManager gm = GrowthyManager.getInstance(app, "me", GrowthyManager.LoginType.LINE_LOGIN);
		gm.start();
		gm.trackCustomEvent("buy", "{\"item\":7}");
		// flushCustomEvents sends the buffered custom event at once. The sequence and present
		// events below reach the server after stop.
		gm.flushCustomEvents();
		assertEquals("[{\"eventName\":\"buy\",\"params\":{\"item\":7}}]", await("/v2/event").body);
		gm.trackSequentialEvent(GrowthyManager.SEQUENTIAL_EVENT_NAME_INITIAL, GrowthyManager.SEQUENTIAL_EVENT_VALUE_SPLASH);
		gm.trackPresentSentEvent("friend", "gold", "t1");
		gm.trackPresentReceivedEventFromUser("friend", "gem", "t2");
		gm.trackPresentReceivedEventFromAdmin("coin", "t3");
		gm.stop();
		assertEquals("[{\"seqName\":\"_ini_\",\"seqValue\":\"_spl_\"}]", await("/v2/event/sequence").body);
		JSONObject sent = new JSONArray(await("/v2/event/present/send").body).getJSONObject(0);
		// The sender's mid is the manager's user, "me".
		assertEquals("me", sent.getString("fromMid"));
		assertEquals("friend", sent.getString("toMid"));
		JSONArray received = new JSONArray(await("/v2/event/present/receive").body);
		assertEquals(2, received.length());
		// A present from a user has type 0; one from admin has type 1 and fromMid "admin".
		assertEquals(0, received.getJSONObject(0).getInt("type"));
		assertEquals("admin", received.getJSONObject(1).getString("fromMid"));
		assertEquals(1, received.getJSONObject(1).getInt("type"));
		assertNotNull(await("/v2/common/time/play"));
	}

	@Test
	public void profileIsSentNewAndUpdateAndRetriedAfterFailure() throws Exception {
		GrowthyManager gm = GrowthyManager.getInstance(app, "p", GrowthyManager.LoginType.OTHER_LOGIN);
		gm.sendProfile("{\"level\":3}", false);
		assertEquals("{\"level\":3}", await("/v2/profile").body);
		// The update's first post fails, so the same body is posted again and seen as the second
		// request.
		server.failNext("/v2/profile", 1);
		gm.sendProfile(new JSONObject().put("level", 4), true);
		assertEquals("{\"level\":4}", await("/v2/profile?update").body);
		assertEquals("{\"level\":4}", server.await("/v2/profile?update", 2, WAIT).body);
	}

	@Test
	public void failedEventBatchIsRetriedByRetryTimer() throws Exception {
		GrowthyManager gm = GrowthyManager.getInstance(app, "r", GrowthyManager.LoginType.LINE_LOGIN);
		// The first batch post fails, and the retry timer sends an identical body without another
		// flush.
		server.failNext("/v2/event", 1);
		// A null params string is accepted.
		gm.trackCustomEvent("e1", (String) null);
		gm.flushCustomEvents();
		String first = await("/v2/event").body;
		Request retry = server.await("/v2/event", 2, WAIT);
		assertNotNull(retry);
		assertEquals(first, retry.body);
	}

	@Test
	public void heartbeatWaitsForNetworkAndStopsWhenItGoesOff() throws Exception {
		GrowthyManager gm = GrowthyManager.getInstance(app, "hb", GrowthyManager.LoginType.LINE_LOGIN);
		setOnline(false);
		gm.start();
		await("/v2/common/time/return");
		// While offline no heartbeat goes out, though the return time still does.
		assertNull(server.await("/v2/common/heartbeat", 1, 500));
		setOnline(true);
		await("/v2/common/heartbeat");
		// The private scheduler is read by reflection to watch its timer as the network goes off
		// and on, and after stop.
		Field f = GrowthyManager.class.getDeclaredField("mHBScheduler");
		f.setAccessible(true);
		HBScheduler hb = (HBScheduler) f.get(gm);
		assertTrue(hb.isRunning());
		setOnline(false);
		assertFalse(hb.isRunning());
		setOnline(true);
		assertTrue(hb.isRunning());
		gm.stop();
		assertFalse(hb.isRunning());

		// a stop between the timer's firing and its step on the main thread stops that step too
		Field next = HBScheduler.class.getDeclaredField("mNextExipreTime");
		next.setAccessible(true);
		// With the next expiry 100 ms ahead, the timer fires during the 500 ms sleep. stop comes
		// before the main looper runs the posted step, and that step must leave the scheduler
		// stopped.
		next.setLong(hb, System.currentTimeMillis() + 100);
		gm.start();
		Thread.sleep(500);
		gm.stop();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(hb.isRunning());
	}
}
