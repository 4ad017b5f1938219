/*
 * Service that, on create, enables a Network and connects from a new thread, so onCreate does not
 * wait for the connection. Server commands are handled in two ways: a token is stored in the push
 * preferences, and a notify is rebroadcast inside the app's package. onDestroy disables the
 * network.
 */
package com.netease.push;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 推送服务：连接推送服务器（PUSH_SERV），收取令牌与通知命令
 */
public class NotificationService extends Service {

	private Network network;

	@Override
	public void onCreate() {
		super.onCreate();
		Log.d("NtPush", "NotificationService.onCreate()");
		network = new Network(this);
		network.setEnable(true);
		new Thread(new Runnable() {
			@Override
			public void run() {
				connect();
			}
		}).start();
	}

	@Override
	public void onDestroy() {
		Log.d("NtPush", "NotificationService.onDestroy()");
		network.setEnable(false);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * 按配置 PUSH_SERV 连接推送服务器（也由 Network 的重连定时器调用）
	 */
	public void connect() {
		network.connectAuto(this);
	}

	/**
	 * 向服务器请求令牌，带上已保存的令牌
	 */
	public void refreshToken() {
		try {
			JSONObject json = new JSONObject();
			json.put("cmd", "token");
			// An empty string is sent when no token has been saved yet.
			json.put("token", getPrefs().getString(Constants.NEW_TOKEN(), ""));
			network.sendData(json.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 处理服务器发来的命令
	 */
	public void onReceiveCmd(JSONObject json) throws JSONException {
		String cmd = json.optString("cmd");
		Log.d("NtPush", "onReceiveCmd " + cmd);
		// Any other cmd, or none (optString then gives ""), is ignored.
		if ("token".equals(cmd)) {
			// getString throws JSONException when "token" is missing, and onReceiveCmd passes it
			// to its caller.
			getPrefs().edit().putString(Constants.NEW_TOKEN(), json.getString("token")).apply();
		} else if ("notify".equals(cmd)) {
			Intent intent = new Intent(Constants.ACTION_SHOW_NOTIFICATION);
			// The package restricts the broadcast to this app's receivers.
			intent.setPackage(getPackageName());
			intent.putExtra(Constants.RECEIVE_DATA, json.toString());
			sendBroadcast(intent);
		}
	}

	private SharedPreferences getPrefs() {
		return getSharedPreferences(Constants.SHARED_PREFERENCE_NAME, MODE_PRIVATE);
	}
}
