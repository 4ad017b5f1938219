package com.linecorp.common.android.growthy;

import android.app.Application;

import server.StatsServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Does the caller's part (as SdkLine does) against the stats server stand-in, and prints what the
 * server received. Run: mvn -B -q test -Dtest=GrowthyExample
 */
@RunWith(RobolectricTestRunner.class)
public class GrowthyExample {

	@Test
	public void run() throws Exception {
		StatsServer server = StatsServer.start();
		Application app = RuntimeEnvironment.getApplication();

		// The manager is built from the application, a user id and the login type, and its client
		// info can already be read here.
		GrowthyManager gm = GrowthyManager.getInstance(app, "example-user", GrowthyManager.LoginType.LINE_LOGIN);
		System.out.println("client info: mid=" + gm.getGrowthyClientInfo().mid
				+ " terminal=" + gm.getGrowthyClientInfo().terminalIdentifier);
		gm.start();
		gm.trackSequentialEvent(GrowthyManager.SEQUENTIAL_EVENT_NAME_INITIAL, GrowthyManager.SEQUENTIAL_EVENT_VALUE_AFTER_LOGIN);
		gm.trackCustomEvent("stage_clear", "{\"stage\":1}");
		gm.trackPresentSentEvent("friend-1", "heart", "daily");
		gm.trackPresentReceivedEventFromUser("friend-2", "heart", "daily");
		gm.trackPresentReceivedEventFromAdmin("gem", "event");
		gm.sendProfile("{\"level\":5}", false);
		gm.flushAllEvents();
		gm.stop();

		// Ten paths, each awaited in turn with a count of 1 and 5000 as the wait. Heartbeat,
		// new-account and play time are among them, though no call above names them.
		String[] paths = {"/v2/common/heartbeat", "/v2/common/new-account", "/v2/common/time/return",
				"/v2/common/ad-track", "/v2/profile", "/v2/event/sequence", "/v2/event",
				"/v2/event/present/send", "/v2/event/present/receive", "/v2/common/time/play"};
		for (String path : paths) {
			server.await(path, 1, 5000);
		}
		System.out.println("server received:");
		// Printed only after all ten awaits have returned, so the list includes whatever arrived
		// during those waits.
		for (StatsServer.Request r : server.received()) {
			System.out.println("  " + r);
		}
	}
}
