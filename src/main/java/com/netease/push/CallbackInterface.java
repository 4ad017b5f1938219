/*
 * Default no-op callbacks; subclasses override whichever they need.
 */
package com.netease.push;

/**
 * 回调接口
 */
public class CallbackInterface {

	public NotifyHandlerStruct onReceiveNotifyMessage(String title, String msg) {
		return null;
	}
	
	public void onGetToken(String token) {
	}
}
