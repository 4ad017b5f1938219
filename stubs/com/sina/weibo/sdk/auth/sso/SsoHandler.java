// Stand-in for the Weibo SDK's single sign-on (com.sina.weibo.sdk.auth.sso.SsoHandler): asks the
// Weibo app for a login through startActivityForResult, and reads its answer in authorizeCallBack.
// The web login used when the app is missing is a sign-in service that can't be had: it fails.
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;

public class SsoHandler {
	/** The request code of the login activity; the answer comes back with it. */
	public static final int REQUEST_CODE = 0x5E0;
	public static final String WEIBO_PACKAGE = "com.sina.weibo";
	public static final String SSO_ACTIVITY = "com.sina.weibo.SSOActivity";

	private final Activity activity;
	private final WeiboAuth auth;
	private WeiboAuthListener listener = null;

	public SsoHandler(Activity activity, WeiboAuth auth) {
		this.activity = activity;
		this.auth = auth;
	}

	public void authorize(WeiboAuthListener listener) {
		this.listener = listener;
		try {
			activity.getPackageManager().getPackageInfo(WEIBO_PACKAGE, 0);
		} catch (PackageManager.NameNotFoundException e) {
			listener.onWeiboException(new WeiboException("Weibo app not installed; web login not available"));
			return;
		}
		Intent intent = new Intent().setClassName(WEIBO_PACKAGE, SSO_ACTIVITY)
				.putExtra("appKey", auth.appKey).putExtra("redirectUri", auth.redirectUrl)
				.putExtra("scope", auth.scope).putExtra("packagename", activity.getPackageName());
		activity.startActivityForResult(intent, REQUEST_CODE);
	}

	/**
	 * Reads the login activity's answer: RESULT_OK hands its extras to onComplete; RESULT_CANCELED is
	 * onCancel. Other request codes are not this handler's.
	 */
	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
		if (requestCode != REQUEST_CODE || listener == null) {
			return;
		}
		if (resultCode == Activity.RESULT_OK && data != null && data.getExtras() != null) {
			listener.onComplete(data.getExtras());
		} else if (resultCode == Activity.RESULT_CANCELED) {
			listener.onCancel();
		}
	}
}
