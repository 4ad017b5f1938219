// Stand-in for Google Play services' advertising-id provider (an ad service that can't be had here).
// It answers no id with ad tracking limited, unless a test sets an answer with setInfo.
package com.google.android.gms.ads.identifier;

import android.content.Context;

import java.io.IOException;

public class AdvertisingIdClient {
	private static volatile Info sInfo = new Info(null, true);

	/**
	 * The main thread is allowed here; Play services throws IllegalStateException there.
	 */
	public static Info getAdvertisingIdInfo(Context context) throws IOException {
		return sInfo;
	}

	/** For tests only: the answer the provider gives from now on. */
	public static void setInfo(String id, boolean limitAdTracking) {
		sInfo = new Info(id, limitAdTracking);
	}

	public static final class Info {
		private final String mId;
		private final boolean mLimitAdTracking;

		public Info(String id, boolean limitAdTracking) {
			mId = id;
			mLimitAdTracking = limitAdTracking;
		}

		public String getId() {
			return mId;
		}

		public boolean isLimitAdTrackingEnabled() {
			return mLimitAdTracking;
		}
	}
}
