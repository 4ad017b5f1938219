package com.linecorp.common.android.growthy;

import com.linecorp.common.android.growthy.httpclient.HttpClient;
import com.linecorp.common.android.growthy.util.Log;

import java.io.InputStream;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class ServerCommunicater {
	private static final String TAG = ServerCommunicater.class.getName();

	private String mServerIP = null;
	private String mAppId = null;

	ServerCommunicater(String serverIP, String appId) {
		mServerIP = serverIP;
		mAppId = appId;
	}

	/**
	 * Response result interface
	 */
	public interface Listener {
		public void onResultServer(final InputStream in, final int returnCode,
				final Exception e);
	}

	/**
	 * Send heartbeat
	 * 
	 * @param args
	 *            - URL arguments: Key-Value argument
	 * @param listener
	 *            - Response listener
	 */
	public void sendHeartbeat(Map<String, String> args, Listener listener) {
		String url = mServerIP + "/v2/common/heartbeat";
		sendRequestAsyncPost(url, null, args, "", listener);
	}

	/**
	 * Send new account
	 * 
	 * @param args
	 *            - URL arguments: Key-Value argument
	 * @param listener
	 *            - Response listener
	 */
	public void sendNewAccount(Map<String, String> args, Listener listener) {
		String url = mServerIP + "/v2/common/new-account";
		sendRequestAsyncPost(url, null, args, "", listener);
	}

	/**
	 * Send play time
	 * 
	 * @param interval
	 *            - play time value
	 * @param args
	 *            - URL arguments: Key-Value argument
	 * @param listener
	 *            - Response listener
	 */
	public void sendPlayTime(long interval, Map<String, String> args,
			Listener listener) {
		try {
			JSONObject json = new JSONObject();
			json.put("playTime", interval);

			String url = mServerIP + "/v2/common/time/play";
			sendRequestAsyncPost(url, null, args,
					Encrypt.getEncrypt(mAppId, json.toString()), listener);

		} catch (JSONException e) {
			e.printStackTrace();
			Log.e(TAG, "JSON exception.", e);
		}
	}

	/**
	 * Send return time
	 * 
	 * @param interval
	 *            - return time value
	 * @param args
	 *            - URL arguments: Key-Value argument
	 * @param listener
	 *            - Response listener
	 */
	public void sendReturnTime(long interval, Map<String, String> args,
			Listener listener) {
		try {
			JSONObject json = new JSONObject();
			json.put("returnTime", interval);

			String url = mServerIP + "/v2/common/time/return";
			sendRequestAsyncPost(url, null, args,
					Encrypt.getEncrypt(mAppId, json.toString()), listener);

		} catch (JSONException e) {
			e.printStackTrace();
			Log.e(TAG, "JSON exception.", e);
		}
	}

	/**
	 * Send launch referrer
	 * 
	 * @param type
	 *            - referrer type
	 * @param trackID
	 *            - referrer track id
	 * @param args
	 *            - URL arguments: Key-Value argument
	 * @param listener
	 *            - Response listener
	 */
	public void sendLaunchReferrer(String type, String trackID,
			Map<String, String> args, Listener listener) {
		try {
			JSONObject json = new JSONObject();
			json.put("type", type);
			json.put("trackId", trackID);

			String url = mServerIP + "/v2/event/launch";
			sendRequestAsyncPost(url, null, args,
					Encrypt.getEncrypt(mAppId, json.toString()), listener);

		} catch (JSONException e) {
			e.printStackTrace();
			Log.e(TAG, "JSON exception.", e);
		}
	}

	/**
	 * Send Advertising ID
	 * 
	 * @param adid
	 *            - Advertising ID
	 * @param isAdtrack
	 *            - Advertising ID enabled or disabled
	 * @param args
	 *            - URL arguments: Key-Value argument
	 * @param listener
	 *            - Response listener
	 */
	public void sendAdvertisingID(String adid, boolean isAdtrack,
			Map<String, String> args, Listener listener) {
		try {
			JSONObject json = new JSONObject();
			json.put("adTrackId", adid);
			json.put("isAdTrack", isAdtrack);

			String url = mServerIP + "/v2/common/ad-track";
			sendRequestAsyncPost(url, null, args,
					Encrypt.getEncrypt(mAppId, json.toString()), listener);

		} catch (JSONException e) {
			e.printStackTrace();
			Log.e(TAG, "JSON exception.", e);
		}
	}

	/**
	 * Send install referrer
	 * 
	 * @param referrer
	 *            - referrer
	 * @param args
	 *            - URL arguments: Key-Value argument
	 * @param listener
	 *            - Response listener
	 */
	public void sendInstallReferrer(String referrer,
			Map<String, String> args, Listener listener) {
		try {
			JSONObject json = new JSONObject();
			json.put("referrer", referrer);

			String url = mServerIP + "/v2/event/install";
			sendRequestAsyncPost(url, null, args,
					Encrypt.getEncrypt(mAppId, json.toString()), listener);

		} catch (JSONException e) {
			e.printStackTrace();
			Log.e(TAG, "JSON exception.", e);
		}
	}

	/**
	 * Send profile
	 * 
	 * @param json
	 *            - profile JSON data
	 * @param args
	 *            - URL arguments: Key-Value argument
	 * @param update
	 *            - whether the profile is an update
	 * @param listener
	 *            - Response listener
	 */
	public void sendProfile(JSONObject json, Map<String, String> args,
			boolean update, Listener listener) {
		String uparg = "";
		if (update) {
			uparg = "?update";
		}

		String url = mServerIP + "/v2/profile" + uparg;

		sendRequestAsyncPost(url, null, args,
				Encrypt.getEncrypt(mAppId, json.toString()), listener);
	}

	/**
	 * Send events
	 * 
	 * @param events
	 *            - event JSON data
	 * @param args
	 *            - URL arguments: Key-Value argument
	 * @param listener
	 *            - Response listener
	 */
	public void sendEvents(List<JSONObject> events, Map<String, String> args,
			Listener listener) {

		JSONArray json = new JSONArray();
		for (JSONObject event : events) {
			json.put(event);
		}

		String url = mServerIP + "/v2/event";
		sendRequestAsyncPost(url, null, args,
				Encrypt.getEncrypt(mAppId, json.toString()), listener);

	}

	/**
	 * Send present sent events
	 * 
	 * @param events
	 *            - event JSON data
	 * @param args
	 *            - URL arguments: Key-Value argument
	 * @param listener
	 *            - Response listener
	 */
	public void sendPresentSentEvents(List<JSONObject> events,
			Map<String, String> args, Listener listener) {

		JSONArray json = new JSONArray();
		for (JSONObject event : events) {
			json.put(event);
		}

		String url = mServerIP + "/v2/event/present/send";
		sendRequestAsyncPost(url, null, args,
				Encrypt.getEncrypt(mAppId, json.toString()), listener);

	}

	/**
	 * Send present received events
	 * 
	 * @param events
	 *            - event JSON data
	 * @param args
	 *            - URL arguments: Key-Value argument
	 * @param listener
	 *            - Response listener
	 */
	public void sendPresentReceivedEvents(List<JSONObject> events,
			Map<String, String> args, Listener listener) {

		JSONArray json = new JSONArray();
		for (JSONObject event : events) {
			json.put(event);
		}

		String url = mServerIP + "/v2/event/present/receive";
		sendRequestAsyncPost(url, null, args,
				Encrypt.getEncrypt(mAppId, json.toString()), listener);

	}

	/**
	 * Send sequential events
	 * 
	 * @param events
	 *            - event JSON data
	 * @param args
	 *            - URL arguments: Key-Value argument
	 * @param listener
	 *            - Response listener
	 */
	public void sendSequentialEvents(List<JSONObject> events,
			Map<String, String> args, Listener listener) {

		JSONArray json = new JSONArray();
		for (JSONObject event : events) {
			json.put(event);
		}

		String url = mServerIP + "/v2/event/sequence";
		sendRequestAsyncPost(url, null, args,
				Encrypt.getEncrypt(mAppId, json.toString()), listener);

	}

	/**
	 * Async Http POST request
	 * 
	 * @param url
	 *            - request URL
	 * @param params
	 *            - URL parameters Key-Value argument
	 * @param args
	 *            - URL arguments: Key-Value argument
	 * @param postData
	 *            - Post data(encrypted data)
	 * @param listener
	 *            - Response listener
	 */
	private void sendRequestAsyncPost(String url, Map<String, String> params,
			Map<String, String> args, String postData, final Listener listener) {

		HttpClient.aSyncPost(false, url, params, args, postData,
				new HttpClient.Response() {
					@Override
					public void onResponse(final InputStream in,
							final int returnCode, final Exception e) {
						Log.d(TAG,
								"sendRequestAsyncGet onResponse code : "
										+ returnCode);
						if (listener != null) {
							listener.onResultServer(in, returnCode, e);
						}
					}
				});
	}
}
