package com.netease.advertSdk.base;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

/**
 * Stand-in for the advert SDK's manager (an ad service, not rebuilt): hands each tracked event on to
 * the app's channel classes that CHANNELS names, and keeps every event with its channels for a run
 * to read.
 */
public class AdvertMgr {
	private static final String TAG = "AdvertMgr";
	/** Channel name to the app's channel class; the other channels' SDKs are not in the app. */
	private static final Map<String, String> CHANNELS = new HashMap<String, String>();
	static {
		CHANNELS.put("facebook", "com.netease.advertSdk.SdkFacebook");
	}

	private static AdvertMgr s_inst = null;
	private final List<String> m_events = new ArrayList<String>();

	public static synchronized AdvertMgr getInst() {
		if (s_inst == null) {
			s_inst = new AdvertMgr();
		}
		return s_inst;
	}

	public void init(Context ctx) {
		for (String cls : CHANNELS.values()) {
			call(cls, "init", new Class<?>[] {Context.class}, ctx);
		}
	}

	/** params are null from every caller; the channels get no extra values. */
	public synchronized void trackEvent(String event, Map<String, String> chnlDtl, Map<String, String> params) {
		m_events.add(event + " " + new TreeSet<String>(chnlDtl.keySet()));
		for (String channel : chnlDtl.keySet()) {
			String cls = CHANNELS.get(channel);
			if (cls == null) {
				continue;
			}
			if (event.equals("LAUNCH")) {
				call(cls, "handleActivate", new Class<?>[0]);
			} else if (event.equals("OPEN_SESSION")) {
				call(cls, "onResume", new Class<?>[0]);
			} else if (event.equals("REGISTRATION")) {
				call(cls, "handleRegistration", new Class<?>[] {Bundle.class}, (Object) null);
			} else if (event.equals("PURCHASE")) {
				call(cls, "handlePurchase", new Class<?>[] {Double.class, Bundle.class}, 0.0, null);
			} else if (event.equals("LEVEL")) {
				call(cls, "handleLevel", new Class<?>[] {String.class}, (Object) null);
			} else {
				call(cls, "logEvent", new Class<?>[] {String.class, Double.class, Bundle.class}, event, 0.0, null);
			}
		}
	}

	public synchronized List<String> getEvents() {
		return new ArrayList<String>(m_events);
	}

	private static void call(String cls, String name, Class<?>[] types, Object... args) {
		try {
			Method m = Class.forName(cls).getMethod(name, types);
			m.invoke(null, args);
		} catch (Exception e) {
			Log.e(TAG, "channel " + cls + "." + name + " failed", e);
		}
	}
}
