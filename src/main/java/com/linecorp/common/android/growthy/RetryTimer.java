package com.linecorp.common.android.growthy;

import com.linecorp.common.android.growthy.util.Log;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Runs a retry task after a delay that grows between attempts. With (3, 3, MUL, 60, 20) the
 * delays are 3, 9, 27, 60, 60... seconds, and no more than 20 attempts are scheduled. cancel()
 * drops a pending task and starts the backoff again from the first delay.
 */
class RetryTimer {
	private static final String TAG = RetryTimer.class.getName();

	enum IncreaseMode {
		MUL
	}

	private final int mFirstDelaySec;
	private final int mIncrease;
	private final int mMaxDelaySec;
	private final int mMaxAttempts;

	private int mAttempts = 0;
	private int mNextDelaySec;
	private Timer mTimer = null;

	RetryTimer(int firstDelaySec, int increase, IncreaseMode mode, int maxDelaySec, int maxAttempts) {
		mFirstDelaySec = firstDelaySec;
		mIncrease = increase;
		mMaxDelaySec = maxDelaySec;
		mMaxAttempts = maxAttempts;
		mNextDelaySec = firstDelaySec;
	}

	/** Schedules task after the current delay; past the attempt limit the task is dropped and the timer stopped. */
	synchronized void setRetryTask(TimerTask task) {
		// Drops any pending task first, so at most one retry is ever waiting.
		stopTimer();
		// With maxAttempts 0, nothing is ever scheduled.
		if (mAttempts >= mMaxAttempts) {
			Log.e(TAG, "retry limit reached: " + mMaxAttempts);
			return;
		}
		mAttempts++;
		long delayMillis = mNextDelaySec * 1000L;
		// Done in long, so delay times increase cannot overflow before the cap. Example: 27 * 3 =
		// 81 is capped to 60.
		mNextDelaySec = (int) Math.min((long) mNextDelaySec * mIncrease, mMaxDelaySec);
		Log.d(TAG, "retry " + mAttempts + " in " + delayMillis + " ms");
		// A new Timer each time, because a cancelled Timer cannot schedule again. It is a daemon,
		// so a pending retry does not keep the process alive.
		mTimer = new Timer("GrowthyRetry", true);
		mTimer.schedule(task, delayMillis);
	}

	synchronized void cancel() {
		stopTimer();
		// The next setRetryTask starts again at the first delay, with all attempts available.
		mAttempts = 0;
		mNextDelaySec = mFirstDelaySec;
	}

	private void stopTimer() {
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
	}
}
