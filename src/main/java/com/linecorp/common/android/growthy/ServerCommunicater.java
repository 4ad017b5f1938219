package com.linecorp.common.android.growthy;

import com.linecorp.common.android.growthy.httpclient.HttpClient;
import com.linecorp.common.android.growthy.util.Log;

import java.io.InputStream;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds each endpoint URL by appending a fixed path to the server URL and sends it as an
 * asynchronous POST. Every body except the empty heartbeat and new-account bodies is passed
 * through Encrypt.getEncrypt with the app id first.
 */
class ServerCommunicater {
	private static final String TAG = ServerCommunicater.class.getName();

	private String mServerUrl = null;
	private String mAppId = null;

	ServerCommunicater(String serverUrl, String appId) {
		mServerUrl = serverUrl;
		mAppId = appId;
	}

	/**
	 * Response result interface
	 */
	public interface Listener {
		/**
		 * Called from the HTTP client's response callback with the response stream, the return
		 * code and any exception. It is not called when a sender fails before the request is made.
		 */
		public void onResultServer(final InputStream in, final int returnCode,
				final Exception e);
	}

	/**
	 * Send heartbeat
	 * 
	 * @param headers
	 *            - HTTP headers: Key-Value argument
	 * @param listener
	 *            - Response listener
	 */
	public void sendHeartbeat(Map<String, String> headers, Listener listener) {
		String url = mServerUrl + "/v2/common/heartbeat";
		// Heartbeat and new-account send an empty body that is not encrypted. Params are always
		// null, so no URL parameters are added.
		sendRequestAsyncPost(url, null, headers, "", listener);
	}

	/**
	 * Send new account
	 * 
	 * @param headers
	 *            - HTTP headers: Key-Value argument
	 * @param listener
	 *            - Response listener
	 */
	public void sendNewAccount(Map<String, String> headers, Listener listener) {
		String url = mServerUrl + "/v2/common/new-account";
		sendRequestAsyncPost(url, null, headers, "", listener);
	}

	/**
	 * Send play time
	 * 
	 * @param playTime
	 *            - play time value
	 * @param headers
	 *            - HTTP headers: Key-Value argument
	 * @param listener
	 *            - Response listener
	 */
	public void sendPlayTime(long playTime, Map<String, String> headers,
			Listener listener) {
		// If building the JSON throws, nothing is sent and the listener never hears back.
		try {
			JSONObject json = new JSONObject();
			json.put("playTime", playTime);

			String url = mServerUrl + "/v2/common/time/play";
			sendRequestAsyncPost(url, null, headers,
					Encrypt.getEncrypt(mAppId, json.toString()), listener);

		} catch (JSONException e) {
			e.printStackTrace();
			Log.e(TAG, "JSON exception.", e);
		}
	}

	/**
	 * Send return time
	 * 
	 * @param returnTime
	 *            - return time value
	 * @param headers
	 *            - HTTP headers: Key-Value argument
	 * @param listener
	 *            - Response listener
	 */
	public void sendReturnTime(long returnTime, Map<String, String> headers,
			Listener listener) {
		try {
			JSONObject json = new JSONObject();
			json.put("returnTime", returnTime);

			String url = mServerUrl + "/v2/common/time/return";
			sendRequestAsyncPost(url, null, headers,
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
	 * @param headers
	 *            - HTTP headers: Key-Value argument
	 * @param listener
	 *            - Response listener
	 */
	public void sendLaunchReferrer(String type, String trackID,
			Map<String, String> headers, Listener listener) {
		try {
			JSONObject json = new JSONObject();
			json.put("type", type);
			// In org.json, putting a null value removes the key, so a null type or trackID is left
			// out of the body instead of being sent as null.
			json.put("trackId", trackID);

			String url = mServerUrl + "/v2/event/launch";
			sendRequestAsyncPost(url, null, headers,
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
	 * @param headers
	 *            - HTTP headers: Key-Value argument
	 * @param listener
	 *            - Response listener
	 */
	public void sendAdvertisingID(String adid, boolean isAdtrack,
			Map<String, String> headers, Listener listener) {
		try {
			JSONObject json = new JSONObject();
			// A null adid leaves "adTrackId" out of the body, because put with null removes the
			// key.
			json.put("adTrackId", adid);
			json.put("isAdTrack", isAdtrack);

			String url = mServerUrl + "/v2/common/ad-track";
			sendRequestAsyncPost(url, null, headers,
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
	 * @param headers
	 *            - HTTP headers: Key-Value argument
	 * @param listener
	 *            - Response listener
	 */
	public void sendInstallReferrer(String referrer,
			Map<String, String> headers, Listener listener) {
		try {
			JSONObject json = new JSONObject();
			json.put("referrer", referrer);

			String url = mServerUrl + "/v2/event/install";
			sendRequestAsyncPost(url, null, headers,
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
	 * @param headers
	 *            - HTTP headers: Key-Value argument
	 * @param update
	 *            - whether the profile is an update
	 * @param listener
	 *            - Response listener
	 */
	public void sendProfile(JSONObject json, Map<String, String> headers,
			boolean update, Listener listener) {
		// The update flag is a bare query key with no value. For example, the URL becomes the
		// server URL followed by "/v2/profile?update".
		String uparg = "";
		if (update) {
			uparg = "?update";
		}

		String url = mServerUrl + "/v2/profile" + uparg;

		// json must not be null. Unlike the other senders, nothing here catches the exception.
		sendRequestAsyncPost(url, null, headers,
				Encrypt.getEncrypt(mAppId, json.toString()), listener);
	}

	/**
	 * Send events
	 * 
	 * @param events
	 *            - event JSON data
	 * @param headers
	 *            - HTTP headers: Key-Value argument
	 * @param listener
	 *            - Response listener
	 */
	public void sendEvents(List<JSONObject> events, Map<String, String> headers,
			Listener listener) {

		// Events keep their list order. An empty list sends an encrypted "[]", and a null list
		// throws before anything is sent.
		JSONArray json = new JSONArray();
		for (JSONObject event : events) {
			json.put(event);
		}

		String url = mServerUrl + "/v2/event";
		sendRequestAsyncPost(url, null, headers,
				Encrypt.getEncrypt(mAppId, json.toString()), listener);

	}

	/**
	 * Send present sent events
	 * 
	 * @param events
	 *            - event JSON data
	 * @param headers
	 *            - HTTP headers: Key-Value argument
	 * @param listener
	 *            - Response listener
	 */
	public void sendPresentSentEvents(List<JSONObject> events,
			Map<String, String> headers, Listener listener) {

		// Same framing as sendEvents; only the path differs.
		JSONArray json = new JSONArray();
		for (JSONObject event : events) {
			json.put(event);
		}

		String url = mServerUrl + "/v2/event/present/send";
		sendRequestAsyncPost(url, null, headers,
				Encrypt.getEncrypt(mAppId, json.toString()), listener);

	}

	/**
	 * Send present received events
	 * 
	 * @param events
	 *            - event JSON data
	 * @param headers
	 *            - HTTP headers: Key-Value argument
	 * @param listener
	 *            - Response listener
	 */
	public void sendPresentReceivedEvents(List<JSONObject> events,
			Map<String, String> headers, Listener listener) {

		// Same framing as sendEvents; only the path differs.
		JSONArray json = new JSONArray();
		for (JSONObject event : events) {
			json.put(event);
		}

		String url = mServerUrl + "/v2/event/present/receive";
		sendRequestAsyncPost(url, null, headers,
				Encrypt.getEncrypt(mAppId, json.toString()), listener);

	}

	/**
	 * Send sequential events
	 * 
	 * @param events
	 *            - event JSON data
	 * @param headers
	 *            - HTTP headers: Key-Value argument
	 * @param listener
	 *            - Response listener
	 */
	public void sendSequentialEvents(List<JSONObject> events,
			Map<String, String> headers, Listener listener) {

		// Same framing as sendEvents; only the path differs.
		JSONArray json = new JSONArray();
		for (JSONObject event : events) {
			json.put(event);
		}

		String url = mServerUrl + "/v2/event/sequence";
		sendRequestAsyncPost(url, null, headers,
				Encrypt.getEncrypt(mAppId, json.toString()), listener);

	}

	/**
	 * Async Http POST request
	 * 
	 * @param url
	 *            - request URL
	 * @param params
	 *            - URL parameters Key-Value argument
	 * @param headers
	 *            - HTTP headers: Key-Value argument
	 * @param postData
	 *            - Post data(encrypted data)
	 * @param listener
	 *            - Response listener
	 */
	private void sendRequestAsyncPost(String url, Map<String, String> params,
			Map<String, String> headers, String postData, final Listener listener) {

		HttpClient.aSyncPost(false, url, params, headers, postData,
				new HttpClient.Response() {
					@Override
					public void onResponse(final InputStream in,
							final int returnCode, final Exception e) {
						Log.d(TAG,
								"sendRequestAsyncGet onResponse code : "
										+ returnCode);
						// The listener may be null, in which case the response is dropped.
						if (listener != null) {
							listener.onResultServer(in, returnCode, e);
						}
					}
				});
	}
}
