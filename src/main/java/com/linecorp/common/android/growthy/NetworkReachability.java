/*
 * Keeps one static application context and online flag. initialize registers the connectivity
 * receiver once per application context. Each broadcast recomputes connectedness from the active
 * NetworkInfo and notifies listeners only when the flag flips. Before initialize the context is
 * null, so queries give false and TYPE_NONE.
 */
package com.linecorp.common.android.growthy;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.linecorp.common.android.growthy.util.Log;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Network state for the library, fed by the platform's connectivity broadcasts. Listeners hear
 * each change between online and offline.
 */
class NetworkReachability {
	private static final String TAG = NetworkReachability.class.getName();

	/** Network type reported when there is no connected network. */
	static final int TYPE_NONE = -1;

	interface ConnectionListener {
		void onChangeCurNwStat(boolean online);
	}

	private static Context sContext = null;
	private static boolean sOnline = false;
	private static final CopyOnWriteArrayList<ConnectionListener> sListeners =
			new CopyOnWriteArrayList<ConnectionListener>();

	private static final BroadcastReceiver sReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			boolean online = isNetworkConnected();
			Log.d(TAG, "connectivity changed, online:" + online);
			// A broadcast that leaves the state unchanged, such as a switch between two connected
			// networks, notifies nobody.
			if (online != sOnline) {
				sOnline = online;
				// The copy-on-write list iterates a snapshot, so a listener may register or
				// unregister during this loop without error.
				for (ConnectionListener listener : sListeners) {
					listener.onChangeCurNwStat(online);
				}
			}
		}
	};

	private NetworkReachability() {
	}

	/** Keeps the application context and listens to its connectivity broadcasts. */
	static synchronized void initialize(Context context) {
		Context app = context.getApplicationContext();
		// The same application context again returns early, so the receiver is registered only
		// once. A different one replaces sContext and registers on it.
		if (sContext == app) {
			return;
		}
		sContext = app;
		// Seeding the flag before registering means the first broadcast notifies only on a real
		// change.
		sOnline = isNetworkConnected();
		sContext.registerReceiver(sReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	private static NetworkInfo activeNetwork() {
		if (sContext == null) {
			return null;
		}
		ConnectivityManager cm = (ConnectivityManager) sContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm == null ? null : cm.getActiveNetworkInfo();
	}

	static boolean isNetworkConnected() {
		NetworkInfo info = activeNetwork();
		return info != null && info.isConnected();
	}

	/** ConnectivityManager.TYPE_* of the connected network, or TYPE_NONE. */
	static int getCurrentNetworkType() {
		NetworkInfo info = activeNetwork();
		return info != null && info.isConnected() ? info.getType() : TYPE_NONE;
	}

	static void registNwChangeListener(ConnectionListener listener) {
		// Registering the same listener twice is a no-op, so it hears each change once.
		sListeners.addIfAbsent(listener);
	}

	static void unregistNwChangeListener(ConnectionListener listener) {
		sListeners.remove(listener);
	}
}
