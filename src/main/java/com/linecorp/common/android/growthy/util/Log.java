package com.linecorp.common.android.growthy.util;

/**
 * Library log. Takes android.util.Log levels; nothing is written until setLoggingLevel is called
 * (no level means NONE), then messages at that level and above go to android.util.Log.
 */
public class Log {
	/**
	 * Above every android.util.Log level, so all checks fail until a level is set.
	 */
	private static final int NONE = Integer.MAX_VALUE;
	/**
	 * volatile, so a level set on one thread is seen by logging on the others.
	 */
	private static volatile int sLevel = NONE;

	private Log() {
	}

	public static void setLoggingLevel(int level) {
		sLevel = level;
	}

	public static void d(String tag, String msg) {
		// Example: with level INFO, d is dropped while i and e are written.
		if (sLevel <= android.util.Log.DEBUG) {
			android.util.Log.d(tag, msg);
		}
	}

	public static void i(String tag, String msg) {
		if (sLevel <= android.util.Log.INFO) {
			android.util.Log.i(tag, msg);
		}
	}

	public static void e(String tag, String msg) {
		if (sLevel <= android.util.Log.ERROR) {
			android.util.Log.e(tag, msg);
		}
	}

	public static void e(String tag, String msg, Throwable tr) {
		if (sLevel <= android.util.Log.ERROR) {
			android.util.Log.e(tag, msg, tr);
		}
	}
}
