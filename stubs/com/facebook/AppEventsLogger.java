package com.facebook;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Facebook SDK's app event logger (an ad service, not rebuilt): keeps each logged
 * event, and each activate/deactivate of the app, as one line for a run to read.
 */
public class AppEventsLogger {
	/**
	 * Events stay here and are never sent, unlike the SDK, which uploads them.
	 */
	private static final List<String> s_events = new ArrayList<String>();

	public static AppEventsLogger newLogger(Context context) {
		return new AppEventsLogger();
	}

	public void logEvent(String eventName, Double valueToSum, Bundle parameters) {
		StringBuilder line = new StringBuilder(eventName + " " + valueToSum);
		if (parameters != null) {
			for (String key : parameters.keySet()) {
				line.append(" ").append(key).append("=").append(parameters.get(key));
			}
		}
		keep(line.toString());
	}

	public static void activateApp(Context context) {
		keep("activateApp");
	}

	public static void deactivateApp(Context context) {
		keep("deactivateApp");
	}

	private static synchronized void keep(String event) {
		s_events.add(event);
	}

	public static synchronized List<String> getEvents() {
		return new ArrayList<String>(s_events);
	}
}
