/*
 * Holds shared constants for the Growthy code: the SDK version parts, HTTP header names, endpoint
 * base URLs, the Android platform code, millisecond units, and preference names and keys.
 */
package com.linecorp.common.android.growthy;

class Constants {

	// ログ 用
	static final int MAJOR_VERSION = 1;
	static final int MINOR_VERSION = 0;
	static final int PATCH_VERSION = 4;

	static final int BUILD_VERSION = 0;

	static final String getVersion() {
		StringBuilder sb = new StringBuilder();
		sb.append(MAJOR_VERSION);
		sb.append(".");
		sb.append(MINOR_VERSION);
		sb.append(".");
		sb.append(PATCH_VERSION);
		sb.append(".");
		sb.append(BUILD_VERSION);
		return sb.toString();
	}

	// header field
	static final String HEADER_FIELD_APP_ID_V2 = "X-Growthy-App-ID";
	static final String HEADER_FIELD_GROWTHY_UA_V2 = "X-Growthy-UA";
	
	static final String API_URL_ALPHA = "http://stats-alpha.example";
	static final String API_URL_REAL = "http://stats.example";
	static final String API_URL_SANDBOX = "http://stats-sandbox.example";
	


	// Android 端末識別名
	static final String OS_TYPE = "2";

	/**
	 * Private so the class is never instantiated; every member is static.
	 */
	private Constants() {

	}

	static final long OneSecMilles = 1000L;
	static final long OneMinuteMilles = 60L * OneSecMilles;
	/**
	 * Equals 3,600,000 ms; DeviceInfos divides the UTC offset by this and by OneMinuteMilles
	 * (60,000) to get hours and minutes.
	 */
	static final long OneHourMilles = 60L * OneMinuteMilles;

	 

	static final String PREF_KEY_LAUNCH_URI = "LaunchURI";

	/**
	 * インストールリファラーデータキー
	 */
	static final String PREF_KEY_INSTALL_REFERRER = "InstallReferrer";
 
	static final String MARKET_CODE_GP = "gp";

	static final String LAUNCH_TRACK_TYPE_KEY = "trtype";
	static final String LAUNCH_TRACK_ID_KEY = "trid";

	
    static final String PREF_NAME = "SCC_PrefName";
    static final String PREF_KEY_FINISH_TIME = "SCC_FinishTime";
    static final String PREF_KEY_PLAYTIME = "SCC_PlayTime";
    static final String PREF_KEY_SAVED_ACCOUNT = "SCC_Account";
    static final String PREF_NAME_PLAY = "SCC_Play";
    static final String PREF_NAME_NEW_ACCOUNT = "SCC_New_Account";


	
}
