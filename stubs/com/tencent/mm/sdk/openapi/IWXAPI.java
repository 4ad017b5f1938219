// Stand-in for the WeChat SDK's API handle (com.tencent.mm.sdk.openapi.IWXAPI). The WeChat app
// (com.tencent.mm) can't be had: each request it accepts is kept in SENT for a run to read.
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public interface IWXAPI {
	/** Every request handed to the WeChat app, in order. */
	List<SendMessageToWX.Req> SENT = new CopyOnWriteArrayList<SendMessageToWX.Req>();

	/** Registers the app id with the WeChat app; false when WeChat is not installed. */
	boolean registerApp(String appId);

	void unregisterApp();

	/** True only when the package manager has com.tencent.mm. */
	boolean isWXAppInstalled();

	/** Hands the request to WeChat; false unless registered and WeChat is installed. */
	boolean sendReq(SendMessageToWX.Req req);
}
