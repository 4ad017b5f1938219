// Stand-in for the Weibo SDK's login callback (com.sina.weibo.sdk.auth.WeiboAuthListener).
package com.sina.weibo.sdk.auth;

import android.os.Bundle;

import com.sina.weibo.sdk.exception.WeiboException;

public interface WeiboAuthListener {
	/** The login's result values: access_token, expires_in (seconds), uid, ... */
	void onComplete(Bundle values);

	void onCancel();

	void onWeiboException(WeiboException e);
}
