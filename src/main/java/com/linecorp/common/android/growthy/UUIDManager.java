package com.linecorp.common.android.growthy;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * Terminal id: a random UUID made on first use and kept in the app's preferences, so it stays the
 * same for the install.
 */
class UUIDManager {
	private static final String PREF_NAME = "SCC_UUID";
	private static final String PREF_KEY_UUID = "SCC_TerminalId";

	private UUIDManager() {
	}

	/**
	 * Synchronized, so two first calls at once cannot create and store two different ids.
	 */
	static synchronized String get(Context context) {
		SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		String id = pref.getString(PREF_KEY_UUID, null);
		if (id == null) {
			id = UUID.randomUUID().toString();
			// commit() stores the id before it is returned. Clearing the app's data gives a new
			// id.
			pref.edit().putString(PREF_KEY_UUID, id).commit();
		}
		return id;
	}
}
