/*
 * Process-wide singleton that reruns FailLogRestoreAsyncTask on a fixed period. A java.util.Timer
 * fires on its own thread and posts to a Handler, whose thread creates and executes a fresh task
 * on each tick. start() clears any earlier schedule before creating a new one. stop() cancels both
 * the timer and the last task started.
 */
package jp.quatenex.common.android.billing.google.bo;

import android.os.Handler;

import java.util.Timer;
import java.util.TimerTask;

import jp.quatenex.common.android.billing.PG;
import jp.quatenex.common.android.billing.google.BillingManagerGooglePlugin;

/**
 * google v3 fail log restore manager
 *
 */
public class FailLogRestoreManager {

	private static FailLogRestoreManager instance = null;
	
	/**
	 * 1000 * 60 * 5 = 300,000 ms, five minutes. It is used as both the first delay and the
	 * interval, so the first run comes five minutes after start, not at once.
	 */
	public static long failRestorePeriod = 1000 * 60 * 5;
	
	private FailLogRestoreAsyncTask restoreTask;
	
	public static FailLogRestoreManager getInstance() {
		if(instance == null) {
			instance = new FailLogRestoreManager();
		}
		
		return instance;
	}
	
	public static void start() {
		FailLogRestoreManager.getInstance().startRestore();
	}
	
	public static void stop() {
		FailLogRestoreManager.getInstance().stopRestore();
	}
	
	private TimerTask mTask = null;
	private Timer mTimer = null;
	/**
	 * A Handler built without a Looper binds to the thread that first calls getInstance, and that
	 * thread must have a Looper.
	 */
	private Handler mHandler = new Handler();
	private boolean isRunning = false;
	
	private void startRestore() {
		
		stopRestore();
		isRunning = true;
		
		mTask = new TimerTask() {
			public void run() {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						BillingManagerGooglePlugin plugin = (BillingManagerGooglePlugin) PG.GOOGLE.getPlugin();
						restoreTask = new FailLogRestoreAsyncTask(plugin);
						restoreTask.execute();
					}
				});
			}
		};
		
		mTimer = new Timer();
		mTimer.schedule(mTask, failRestorePeriod, failRestorePeriod);
	}
	
	private void stopRestore() {
		
		if (restoreTask != null) {
			restoreTask.cancel(true);
			restoreTask = null;
		}
		
		isRunning = false;
		
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
	}
	
	public boolean isRunning() {
		return isRunning;
	}
}
