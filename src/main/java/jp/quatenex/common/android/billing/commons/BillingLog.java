package jp.quatenex.common.android.billing.commons;

import android.util.Log;

import jp.quatenex.common.android.billing.BillingConfig;

/**
 * Logger with a fixed tag. Debug lines are written only while BillingConfig.isDebug() is on;
 * errors are always written.
 */
public class BillingLog {
	private final String tag;

	public BillingLog(String tag) {
		this.tag = tag;
	}

	/**
	 * Output is dropped unless BillingConfig.isDebug() is on at the moment of the call.
	 */
	public void debug(String msg) {
		if (BillingConfig.isDebug()) {
			Log.d(tag, msg);
		}
	}

	public void debug(String msg, Throwable t) {
		if (BillingConfig.isDebug()) {
			Log.d(tag, msg, t);
		}
	}

	/**
	 * Errors are written regardless of the debug switch.
	 */
	public void error(String msg) {
		Log.e(tag, msg);
	}

	public void error(String msg, Throwable t) {
		Log.e(tag, msg, t);
	}
}
