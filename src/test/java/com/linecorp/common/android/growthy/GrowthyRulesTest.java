/*
 * Checks three library rules under Robolectric: RetryTimer refuses tasks past its attempt limit
 * and accepts them again after cancel, HttpClient.aSyncPost calls back with a non-200 code and the
 * exception when the connection fails, and Log writes nothing until a level is set. Timer and HTTP
 * checks wait on a CountDownLatch released by the callback, and the log check reads what ShadowLog
 * captured for one tag.
 */
package com.linecorp.common.android.growthy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.linecorp.common.android.growthy.httpclient.HttpClient;
import com.linecorp.common.android.growthy.util.Log;

import java.util.TimerTask;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class GrowthyRulesTest {

	/** Hands the timer a task that counts the latch down when it runs. */
	private static CountDownLatch schedule(RetryTimer timer) {
		// A count of one means a single run of the task is enough to release any await on this
		// latch.
		final CountDownLatch ran = new CountDownLatch(1);
		timer.setRetryTask(new TimerTask() {
			@Override
			public void run() {
				ran.countDown();
			}
		});
		return ran;
	}

	private static boolean runs(RetryTimer timer) throws InterruptedException {
		// False means the task did not run within one second, which is how the tests tell that the
		// timer refused it.
		return schedule(timer).await(1, TimeUnit.SECONDS);
	}

	@Test
	public void retryTimerStopsAtItsAttemptLimitAndCancelStartsOver() throws Exception {
		// The assertions below expect this timer to run two tasks and refuse the third.
		RetryTimer timer = new RetryTimer(0, 3, RetryTimer.IncreaseMode.MUL, 0, 2);
		assertTrue(runs(timer));
		assertTrue(runs(timer));
		assertFalse(runs(timer));
		// After cancel the next task runs again, so cancel is expected to reset the count of
		// attempts.
		timer.cancel();
		assertTrue(runs(timer));

		// at the limit the timer of the pending retry is stopped too
		RetryTimer limited = new RetryTimer(1, 1, RetryTimer.IncreaseMode.MUL, 1, 1);
		// This latch belongs to the first task, which is still waiting when the second one is
		// handed over.
		CountDownLatch pending = schedule(limited);
		assertFalse(runs(limited));
		// Being refused at the limit is expected to stop the first, pending task too, so its latch
		// never opens.
		assertFalse(pending.await(1, TimeUnit.SECONDS));
	}

	@Test
	public void transportFailureReportsNon200WithTheException() throws Exception {
		final int[] status = new int[1];
		final Exception[] error = new Exception[1];
		final CountDownLatch done = new CountDownLatch(1);
		// Port 1 on the loopback address is used so the connection attempt fails; the callback
		// arrives on another thread, hence the arrays and the latch.
		HttpClient.aSyncPost(false, "https://127.0.0.1:1/v2/event", null, null, "x", new HttpClient.Response() {
			@Override
			public void onResponse(java.io.InputStream in, int returnCode, Exception e) {
				status[0] = returnCode;
				error[0] = e;
				done.countDown();
			}
		});
		assertTrue(done.await(10, TimeUnit.SECONDS));
		// Only the failure is asserted, not a particular code.
		assertTrue(status[0] != 200);
		assertNotNull(error[0]);
	}

	@Test
	public void logPrintsNothingUntilALevelIsSetThenOnlyThatLevelAndAbove() {
		// No level has been set yet, so nothing may reach ShadowLog for this tag.
		Log.i("GrowthyRulesTest", "hidden");
		assertEquals(0, ShadowLog.getLogsForTag("GrowthyRulesTest").size());
		Log.setLoggingLevel(android.util.Log.INFO);
		Log.d("GrowthyRulesTest", "debug");
		Log.i("GrowthyRulesTest", "info");
		Log.setLoggingLevel(Integer.MAX_VALUE);
		// Only the INFO message is expected among the captured logs: the debug call falls below
		// the level set above.
		assertEquals(1, ShadowLog.getLogsForTag("GrowthyRulesTest").size());
		assertEquals("info", ShadowLog.getLogsForTag("GrowthyRulesTest").get(0).msg);
	}
}
