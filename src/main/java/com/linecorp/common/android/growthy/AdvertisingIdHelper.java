package com.linecorp.common.android.growthy;

import android.content.Context;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.linecorp.common.android.growthy.util.Log;

/**
 * Reads the advertising id from the platform's provider (Google Play services). Blocking: call
 * off the main thread.
 */
class AdvertisingIdHelper {
	private static final String TAG = AdvertisingIdHelper.class.getName();

	private AdvertisingIdHelper() {
	}

	/**
	 * Any failure, such as a call on the main thread or no provider, is logged and becomes null.
	 */
	private static AdvertisingIdClient.Info info(Context context) {
		try {
			return AdvertisingIdClient.getAdvertisingIdInfo(context);
		} catch (Exception e) {
			Log.e(TAG, "advertising id is not available.", e);
			return null;
		}
	}

	/** The advertising id, or null when the provider gives none. */
	static String getASIdentifier(Context context) {
		// Queries the provider on every call; nothing is cached.
		AdvertisingIdClient.Info info = info(context);
		return info == null ? null : info.getId();
	}

	/** true when the user allows ad tracking (the provider's limit-ad-tracking flag is off). */
	static boolean getASIdentifierEnabled(Context context) {
		AdvertisingIdClient.Info info = info(context);
		// When the info is unavailable, tracking counts as not allowed.
		return info != null && !info.isLimitAdTrackingEnabled();
	}
}
