/*
 * Shared key names and settings for the push module: message field names, the notification action,
 * preference keys, the preferences file name, the service name and the reconnect limit.
 */
package com.netease.push;

/**
 * 常量设置
 */
public class Constants {
	
	// 消息字段名
	public static final String NOTIFICATION_MESSAGE = "NOTIFICATION_MESSAGE";
	public static final String NOTIFICATION_TITLE = "NOTIFICATION_TITLE";
	public static final String NOTIFICATION_ICON = "NOTIFICATION_ICON";
	public static final String NOTIFICATION_URI = "NOTIFICATION_URI";
	public static final String NOTIFICATION_EXT = "NOTIFICATION_EXT";
	public static final String SEND_DATA = "SEND_DATA";
	public static final String RECEIVE_DATA = "RECEIVE_DATA";
	public static final String SINGLE_MESSAGE = "SINGLE_MESSAGE";
	public static final String VERSION = "VERSION";
	public static final String PUSH_SERV = "PUSH_SERV";
	/**
	 * Not final, so it can be reassigned at runtime; NEW_TOKEN reads it on every call, so with the
	 * default value it returns REL_TOKEN.
	 */
	public static String TOKEN_SERVICE = "REL_";
	public static final String TOKEN = "TOKEN";

	public static String NEW_TOKEN() {
		return TOKEN_SERVICE + TOKEN;
	}

	// Intent名字
	public static final String ACTION_SHOW_NOTIFICATION = "com.netease.push.SHOW_NOTIFICATION";
	// 配置项名字
	public static final String ENABLE_NOTIFICATION_SOUND = "ENABLE_NOTIFICATION_SOUND";
	public static final String ENABLE_NOTIFICATION_VIBRATE = "ENABLE_NOTIFICATION_VIBRATE";
	public static final String ENABLE_NOTIFICATION = "ENABLE_NOTIFICATION";
	// 存储名字
	public static String SHARED_PREFERENCE_NAME = "XyqMobilePush";
	public static final String GET_PUSH_SERV = "GET_PUSH_SERV";

	// Service名字
	public static String SERVICE_NAME = "XyqMobilePushService";

	// 最大自动重连次数
	public static final int MAX_RECONNECT_COUNT = 10;
}
