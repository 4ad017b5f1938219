/*
 * Drives a heartbeat that calls GrowthyManager.expireHeartBeat() about every two minutes while the
 * network is up. start() tries to wake the heartbeat and then registers for network changes. Each
 * change is posted to the main thread, where going online wakes the heartbeat (unless the manager
 * is force-stopped) and going offline cancels the timer. mNextExipreTime keeps the due time across
 * pauses, and the inner HBTimer runs each delay on its own java.util.Timer, handing the expiry
 * back to the main thread, where doExpire() fires the heartbeat and schedules the next one.
 */
package com.linecorp.common.android.growthy;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.linecorp.common.android.growthy.util.Log;

import java.util.Timer;
import java.util.TimerTask;

// HBスケジューラー
class HBScheduler implements NetworkReachability.ConnectionListener {
    // タグ
    private static final String TAG = HBScheduler.class.getName();

    // 2分
    private static final long INTERVAL_MILLSECOND = 2 * 60 * 1000;

    private HBTimer mHBTimer = new HBTimer(); // タイマー
    /**
     * 0 means no heartbeat has fired yet; otherwise it holds the next due time in milliseconds
     * since the epoch.
     */
    private long mNextExipreTime = 0; // 次の期限 時刻 ミリ秒単位

    HBScheduler() {
        Log.d(TAG, "Create HBScheduler");
    }

    // 開始
    public void start(final Context context) {
        // Waking before registering means the first heartbeat does not wait for a network change.
        wakeupHeartBeat();
        beginWatchNwStat(context);
    }

    // 終了
    public void suspend(final Context context) {
        endWatchNwStat(context);
        sleepHeartBeat();
    }

    /**
     * True from setTimer until the fired task is cleared on the main thread, so a wake-up during
     * that window does not schedule a second timer.
     */
    public boolean isRunning() {
        return mHBTimer != null && mHBTimer.isRunning();
    }

    // ネットワーク状態に応じてHBタイマーを起動・停止
    private void changeCurrentNwStatus(final boolean online) {
        Log.d(TAG, "changeCurrentNwStatus :[" + online + "]");
        // ネットワーク接続中
        if (online) {
            GrowthyManager growthyManager = GrowthyManager.getInstance();
            // A force-stopped manager keeps the heartbeat asleep even when the network comes back.
            if (null != growthyManager && !growthyManager.isForceStop()) {
                Log.d(TAG, "Do try to WakeupHeartBeat.");
                wakeupHeartBeat();
            }
        } else { // ネットワーク切断中
            Log.d(TAG, "Do sleepHeartBeat.");
            sleepHeartBeat();
        }
    }

    /**
     * Does nothing while offline; the network listener calls it again once the connection returns.
     */
    private void wakeupHeartBeat() {
        // Example: if the due time has passed when this runs, doExpire() fires at once; if it is
        // still 60,000 ms ahead, a timer is set for those 60,000 ms, so pausing does not shift the
        // schedule.
        if (NetworkReachability.isNetworkConnected()) {
            // 次の期限時刻を過ぎている場合
            if (mNextExipreTime < System.currentTimeMillis()) {
                Log.d(TAG,
                        "nextExipreTime:" + mNextExipreTime + ", current:"
                                + System.currentTimeMillis());
                if (!isRunning()) {
                    // タイマーが起動されていなの場合、doExpire()を呼び出す
                    Log.d(TAG, "Timer is NOT running now. - Calls doExpire()");
                    doExpire();
                } else {
                    Log.d(TAG, "Timer is running now[1].");
                }
            } else {
                Log.d(TAG,
                        "nextExipreTime:" + mNextExipreTime + ", current:"
                                + System.currentTimeMillis());
                if (!isRunning()) {
                    // タイマーが起動されていなの場合、タイマーを起動
                    Log.d(TAG, "Timer is NOT running now. - Calls setTimer");
                    mHBTimer.setTimer(mNextExipreTime
                                    - System.currentTimeMillis(), "ModuleHeartBeat",
                            createTimerRunnable());
                } else {
                    Log.d(TAG, "Timer is running now[2].");
                }
            }
        }
    }

    // HBを停止
    private void sleepHeartBeat() {
        Log.d(TAG, "is called.");
        mHBTimer.cancelTimer();
    }

    // 期限満了
    private void doExpire() {
        Log.d(TAG, "is called.");
        expireHeartBeat();

        // 再度時間を設定
        Log.d(TAG, "Calls setTimer");
        // The next timer is always a full interval from now, while mNextExipreTime below follows a
        // fixed grid.
        mHBTimer.setTimer(INTERVAL_MILLSECOND, "ModuleHeartBeat",
                createTimerRunnable());
        // Advances the due time by one interval from its previous value, first resetting it to now
        // when it has fallen more than an interval behind. Example: a first call at T gives
        // T+120,000; firing at T+130,000 gives T+240,000; a call at T+500,000 after a pause resets
        // to now and gives T+620,000.
        if (mNextExipreTime == 0) {
            mNextExipreTime = System.currentTimeMillis();
        }
        if (mNextExipreTime + INTERVAL_MILLSECOND < System.currentTimeMillis()) {
            mNextExipreTime = System.currentTimeMillis();
        }
        mNextExipreTime += INTERVAL_MILLSECOND;

        Log.d(TAG, "timer next expire:" + mNextExipreTime);
        Log.d(TAG, "expire");
    }

    // タイマー用Runnable作成
    private Runnable createTimerRunnable() {
        return new Runnable() {
            @Override
            public void run() {
                doExpire();
            }
        };
    }

    // HBタイマー満了
    private void expireHeartBeat() {
        Log.d(TAG, "is called.");
        GrowthyManager growthyManager = GrowthyManager.getInstance();
        if (null != growthyManager) {
            growthyManager.expireHeartBeat();
        }
    }

    private void beginWatchNwStat(Context context) {
        Log.d(TAG, "is called.");
        NetworkReachability.registNwChangeListener(this);
    }

    private void endWatchNwStat(Context context) {
        Log.d(TAG, "is called.");
        NetworkReachability.unregistNwChangeListener(this);
    }

    /**
     * Posts the change to the main looper so the timer is changed there; without a manager or
     * context, the change is dropped.
     */
    @Override
    public void onChangeCurNwStat(final boolean online) {
        Log.d(TAG, "is called.");
        Context ctx = null;
        GrowthyManager growthyManager = GrowthyManager.getInstance();
        if (null != growthyManager) {
            ctx = growthyManager.getContext();
        }
        if (ctx != null) {
            Handler mainHandler = new Handler(ctx.getMainLooper());
            mainHandler.post(new Runnable() {

                @Override
                public void run() {
                    changeCurrentNwStatus(online);
                }

            });
        }
    }

    /**
     * Holds one Timer and one task at a time; setTimer and cancelTimer both take the instance
     * lock.
     */
    private static class HBTimer {
        private Timer mTimer = null;
        private TimerTask mTimerTask = null;

        public boolean isRunning() {
            return mTimer != null && mTimerTask != null;
        }

        public synchronized void setTimer(long timeoutMillis,
                                          String moduleName, Runnable runnable) {
            // Any pending timer is cancelled first, so at most one heartbeat is ever scheduled.
            cancelTimer();

            // Each schedule gets a new Timer, and with it a new thread named after moduleName.
            mTimer = new Timer(moduleName);
            mTimerTask = new HBTimerTask(runnable);
            mTimer.schedule(mTimerTask, timeoutMillis);
            return;
        }

        public synchronized void cancelTimer() {
            if (mTimer != null) {
                mTimer.cancel();
                mTimer.purge();
                mTimer = null;
            }
            // A task that has fired but whose main-thread step has not run yet is dropped too, so
            // that step does nothing.
            if (mTimerTask != null) {
                mTimerTask.cancel();
                mTimerTask = null;
            }
            return;
        }

        private class HBTimerTask extends TimerTask {
            private Runnable runnable;

            HBTimerTask(Runnable runnable) {
                this.runnable = runnable;
            }

            @Override
            public void run() {
                // Drops the Timer first, so isRunning() is false. The task is cleared on the main
                // thread just before the runnable, which reschedules through doExpire(). Both
                // steps hold the HBTimer's lock and do nothing once cancelTimer() has dropped
                // this task.
                synchronized (HBTimer.this) {
                    if (mTimerTask != this) {
                        return;
                    }
                    // Cancelling from inside its own task lets this run finish and then ends the
                    // Timer's thread.
                    mTimer.cancel();
                    mTimer.purge();
                    mTimer = null;

                    GrowthyManager growthyManager = GrowthyManager.getInstance();
                    // With no manager there is no context for the main looper, so the task is
                    // cleared and the heartbeat stays stopped until the next wake-up.
                    if (growthyManager == null) {
                        mTimerTask.cancel();
                        mTimerTask = null;
                    } else {
                        Context context = growthyManager.getContext();
                        Looper mainLooper = context.getMainLooper();
                        Handler mainHandler = new Handler(mainLooper);
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                synchronized (HBTimer.this) {
                                    if (mTimerTask != HBTimerTask.this) {
                                        return;
                                    }
                                    mTimerTask.cancel();
                                    mTimerTask = null;
                                }

                                // Runs outside the lock; doExpire() calls setTimer, which takes
                                // the lock again.
                                runnable.run();
                            }
                        });

                    }
                }
            }
        }
    }
}
