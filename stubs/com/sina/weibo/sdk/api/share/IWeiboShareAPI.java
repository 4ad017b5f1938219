// Stand-in for the Weibo SDK's share handle (com.sina.weibo.sdk.api.share.IWeiboShareAPI). The Weibo
// app (com.sina.weibo) can't be had: each request it accepts is kept in SENT for a run to read.
package com.sina.weibo.sdk.api.share;

import android.content.Intent;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public interface IWeiboShareAPI {
	/** Every request handed to the Weibo app, in order. */
	List<SendMessageToWeiboRequest> SENT = new CopyOnWriteArrayList<SendMessageToWeiboRequest>();

	/** Extra of the Intent by which the Weibo app hands a share's outcome back. */
	String EXTRA_ERR_CODE = "_weibo_resp_errcode";

	/** Registers the app key with the Weibo app; false when Weibo is not installed. */
	boolean registerApp();

	/** True only when the package manager has com.sina.weibo. */
	boolean isWeiboAppInstalled();

	/** Hands the request to Weibo; false unless registered and Weibo is installed. */
	boolean sendRequest(SendMessageToWeiboRequest request);

	/** Passes a share outcome carried by the Intent to the handler; false when it carries none. */
	boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler);
}
