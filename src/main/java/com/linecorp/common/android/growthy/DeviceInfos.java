/*
 * Collects device and app facts for Growthy reporting and formats them either into a
 * semicolon-separated user-agent string (getGrowthyUa) or into a GrowthyClientInfo object
 * (getClientInfo). Many lookups catch their own exceptions and fall back to a fixed value ("ZZ",
 * "zz", "LGC" or an empty string), so neither result fails when the telephony service, SIM or
 * asset is unavailable. Free-form values pass through replaceString, which turns spaces, dots,
 * semicolons, commas and slashes into underscores. Two results are cached in static fields: the
 * UTC offset string, keyed by the raw offset, and the LGC version, which is read from assets once
 * per process under a lock.
 */
package com.linecorp.common.android.growthy;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Properties;
import java.util.TimeZone;

class DeviceInfos {

	private DeviceInfos() {

	}

	/**
	 * Characters that replaceString can swap out; when no tokens are given it uses all five.
	 */
	private enum ReplacedToken {
		SPACE(" "), DOT("."), SEMICOLON(";"), COMMMA(","), SLASH("/");

		private String value;

		private ReplacedToken(final String value) {
			this.value = value;
		}

		private String getValue() {
			return this.value;
		}
	}

	private static final int MCC_LENGTH = 3;

	/**
	 * Raw offset that the cached string was built for; Long.MIN_VALUE together with a null string
	 * means nothing is cached yet.
	 */
	private static long sLastRawOffsetInTimeZone = Long.MIN_VALUE;
	private static String sCachedOffsetStringLocalTimeFromUTC = null;

	/*
	 * SIM国コードを取得する
	 * 
	 * 
	 * :return: 国コードを返します
	 */
	private static String getCountryCodeBySim(final Context context) {
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		return tm.getSimCountryIso().toUpperCase(Locale.ENGLISH);
	}

	/*
	 * システムロケールの国コードを取得する
	 * 
	 * 
	 * :return: 国コードを返します
	 */
	public static String getCountryCodeByLocale() {
		return Locale.getDefault().getCountry()
				.toUpperCase(Locale.ENGLISH);
	}

	/*
	 * 現在設定の国コードを取得する
	 * 
	 * 
	 * :return: 国コードを返します
	 */
	public static String getCountryCodeByConfig(final Context context) {
		Resources rs = context.getResources();
		Configuration cf = rs.getConfiguration();
		return cf.locale.getCountry().toUpperCase(Locale.ENGLISH);
	}

	/*
	 * 国コードをを取得する
	 * 
	 * :param context: application context :return: 国コードを返します
	 */
	public static String getCountryCode(final Context context) { 
		// Tries the SIM country, then the resource configuration's locale, then the default
		// locale, and takes the first valid code. Any exception, such as a missing
		// TelephonyManager, just moves on to the next source, and "ZZ" is returned when no source
		// qualifies.
		String countryCode;
		try {
			countryCode = DeviceInfos.getCountryCodeBySim(context);
			if (isValidCountryCode(countryCode)) {
				return countryCode;
			}
		} catch (Exception e) {
		}
		try {
			countryCode = DeviceInfos.getCountryCodeByConfig(context);
			if (isValidCountryCode(countryCode)) {
				return countryCode;
			}
		} catch (Exception e) {
		}
		try {
			countryCode = DeviceInfos.getCountryCodeByLocale();
			if (isValidCountryCode(countryCode)) {
				return countryCode;
			}
		} catch (Exception e) {
		}
		return "ZZ";
	}

	// 国コードの妥当性判断
	private static boolean isValidCountryCode(final String countryCode) {
		// Accepts any non-empty code of at most two characters, so "JP" passes while "" or a
		// three-letter value is rejected.
		return !TextUtils.isEmpty(countryCode) && countryCode.length() <= 2;
	}

	/*
	 * 時差情報文字を取得します :return 時差文字(例：　"+1:00")
	 */
	public static String getOffsetStringLocalTimeFromUTC() {
		// Uses the raw offset, which leaves daylight saving out.
		long offsetMillis = TimeZone.getDefault().getRawOffset();

		// Rebuilds the string only when the zone's raw offset has changed since the last call.
		if (sCachedOffsetStringLocalTimeFromUTC != null
				&& sLastRawOffsetInTimeZone == offsetMillis) {
			return sCachedOffsetStringLocalTimeFromUTC;
		}
		sLastRawOffsetInTimeZone = offsetMillis;

		StringBuilder sb = new StringBuilder();
		if (offsetMillis < 0L) {
			sb.append("-");
			offsetMillis *= -1L;
		} else {
			sb.append("+");
		}
		// Example: -19,800,000 ms gives "-", then 19,800,000 / 3,600,000 = 5 hours and the
		// remainder 1,800,000 / 60,000 = 30 minutes, so "-5:30"; +32,400,000 gives "+9:00". Hours
		// are not zero-padded, but minutes are.
		sb.append(offsetMillis / Constants.OneHourMilles);
		sb.append(":");
		long minutes = offsetMillis % Constants.OneHourMilles
				/ Constants.OneMinuteMilles;
		if (minutes < 10L) {
			sb.append("0");
		}
		sb.append(minutes);
		sCachedOffsetStringLocalTimeFromUTC = sb.toString();
		return sCachedOffsetStringLocalTimeFromUTC;
	}

	/*
	 * システム言語を取得します:return: システム言語
	 */
	public static String getLanguage() {
		String result = Locale.getDefault().getLanguage();
		// Falls back to "zz" when the locale reports no language.
		return null == result ? "zz" : result;
	}

	/*
	 * アプリバージョンを取得します :return: アプリバージョン
	 */
	public static String getApplicationVersion(final Context context) { 
		// Returns an empty string when the package lookup fails or versionName is null.
		String appVer = "";
		try {
			PackageManager manager = context.getPackageManager();
			PackageInfo info = manager.getPackageInfo(context.getPackageName(),
					0);
			appVer = info.versionName;
			if (appVer == null) {
				appVer = "";
			}
		} catch (PackageManager.NameNotFoundException ne) {
		}
		return appVer;

	}

	// 文字列を置換えします。
	private static String replaceString(final String string, final ReplacedToken... replacedTokens) {
		// Always uses "_" as the replacement, so "Pixel 7" becomes "Pixel_7" and "1.0.4" becomes
		// "1_0_4".
		return DeviceInfos.replaceString(string, "_", replacedTokens);
	}

	// 文字列を置換えします。
	private static String replaceString(String string, String replaceToken, final ReplacedToken... replacedTokens) {
		// A null input gives an empty string, and a null replaceToken falls back to "_".
		if (string == null) {
			string = "";
		} else {
			if (replaceToken == null) {
				replaceToken = "_";
			}
			ReplacedToken[] targets;
			if (replacedTokens.length == 0) {
				targets = ReplacedToken.values();
			} else {
				targets = replacedTokens;
			}
			for (ReplacedToken replacedToken : targets) {
				string = string.replace(replacedToken.getValue(), replaceToken);
			}
		}
		return string;
	}

	private static String sLGCVersion = "";

	private static boolean sHasReadFile = false;
	private static final Object sLGCVersionLock = new Object();

	/*
	 * LGCバージョンを取得します
	 * 
	 * :return: LGCバージョン
	 */
	public static String getLGCVersion(final Context context) {
		// The lock ensures the asset is read only once, even with concurrent callers.
		synchronized (sLGCVersionLock) {
			if (sHasReadFile) {
				return sLGCVersion;
			}

			// Starts from the "LGC" prefix, so a failed read still leaves "LGC" as the result.
			sLGCVersion = "LGC";
			InputStream in = null;
			try {
				if (context != null) {
					in = context.getAssets().open("LGCore.properties");
					Properties versionFile = new Properties();
					versionFile.load(in);
					if (versionFile != null) {
						String sdkVersion = versionFile.getProperty("sdkVersion", "");
						// Appends sdkVersion, or nothing when the key is absent.
						sLGCVersion = sLGCVersion + sdkVersion;
						return sLGCVersion;
					}
				}
			} catch (final Exception e) {
			} finally {
				if (in != null) {
					try {
						in.close();
					} catch (IOException e) {
					}
				}
				// Set in finally, so the result is fixed after the first call even when the
				// context was null or loading failed; later calls never retry.
				sHasReadFile = true;
			}
			return sLGCVersion;
		}
	}

	/*
	 * 端末のキャリア情報を取得する
	 * 
	 * 
	 * :return: キャリア情報を戻します。
	 */
	public static String getCarrier(final Context context) {
		String carrier = "";
		try {
			TelephonyManager tm = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);

			String networkOperator = tm.getNetworkOperator();
			if (networkOperator == null) {
				networkOperator = "";
			}
			// The operator string holds the MCC followed by the MNC, so "44010" gives "440/10". A
			// string shorter than three characters makes substring throw, and the catch then
			// returns an empty string.
			String mnc = networkOperator.substring(DeviceInfos.MCC_LENGTH);
			String mcc = networkOperator.substring(0, DeviceInfos.MCC_LENGTH);
			carrier = mcc + "/" + mnc;

		} catch (Exception e) {
		}
		return carrier;
	}

	/*
	 * ネットワークの国コードを取得する
	 * 
	 * :return: MCCコードを返します
	 */
	public static String getMCC(final Context context) { 
		String mcc = "";
		try {
			TelephonyManager tm = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);

			// Same split as getCarrier; any failure, including a null operator string, yields an
			// empty string.
			mcc = tm.getNetworkOperator().substring(0, DeviceInfos.MCC_LENGTH);
		} catch (Exception e) {
		}
		return mcc;
	}

	/*
	 * ネットワークの事業者コードを取得する
	 * 
	 * :return: MNCコードを返します
	 */
	public static String getMNC(final Context context) { 
		String mnc = "";
		try {
			TelephonyManager tm = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);

			// Takes everything after the three MCC characters; any failure yields an empty string.
			mnc = tm.getNetworkOperator().substring(DeviceInfos.MCC_LENGTH);
		} catch (Exception e) {
		}
		return mnc;
	}

	/*
	 * Growthyユーザーエージェントを取得する
	 * 
	 * 
	 * :return: User-Agentを返します
	 */
	public static String getGrowthyUa(
			final Context context, 
			final String appId,
			final String tId,
			final String mId, 
			final int loginType,
			final String marketCode
	) { 
		// Fields are joined by ";", and by "/" within pairs. Values passed through replaceString
		// cannot add these separators, while appId, tId, marketCode, the network type and the
		// login type are appended unchanged. mId is written twice, before the network type and
		// again before the timestamp.
		StringBuffer sb = new StringBuffer();
		sb.append("Growthy/");
		sb.append(Constants.getVersion());
		sb.append(";");
		sb.append(appId);
		sb.append("/");
		sb.append(replaceString(getApplicationVersion(context)));
		sb.append(";");
		sb.append(Constants.OS_TYPE);
		sb.append("/");
		sb.append(replaceString(Build.VERSION.RELEASE));
		sb.append(";");
		sb.append(tId);
		sb.append(";");
		sb.append(replaceString(Build.MODEL));
		sb.append(";");
		sb.append(replaceString(getCountryCode(context)));
		sb.append(";");
		sb.append(replaceString(getLanguage()));
		sb.append(";");
		sb.append(replaceString(mId));
		sb.append(";");
		sb.append(NetworkReachability.getCurrentNetworkType());
		sb.append(";");
		sb.append(loginType);
		sb.append(";");
		sb.append(replaceString(getCarrier(context)));
		sb.append(";");
		sb.append(marketCode);
		sb.append(";");
		sb.append(replaceString(mId));
		sb.append(";");

		// Locale.UK keeps the timestamp format independent of the device locale; a new formatter
		// is created on each call.
		SimpleDateFormat sdf = new SimpleDateFormat(
				"yyyy-MM-dd'T'HH:mm:ssZZZZZ", Locale.UK);
		sb.append(sdf.format(new Date()));
		sb.append(";");
		sb.append(getLGCVersion(context));

		return sb.toString();
	}

	/*
	 * Growthyクライアント情報を取得する
	 * 
	 * :return: Growthyクライアント情報を返します
	 */
	static GrowthyClientInfo getClientInfo(
			final Context context,
			final String appId,
			final String tId, 
			final String mId, 
			final int loginType,
			final String marketCode) { 
		// Carries the same values as getGrowthyUa, except that MCC and MNC are stored separately
		// instead of as one carrier field, and mid appears only once.
		GrowthyClientInfo info = new GrowthyClientInfo();
		info.sdkVersion = Constants.getVersion();
		info.applicationIdentifier = appId;
		info.applicationVersion = replaceString(getApplicationVersion(context));
		// The OS_TYPE string "2" is parsed to the int 2.
		info.platformType = Integer.parseInt(Constants.OS_TYPE);
		info.platformVersion = replaceString(Build.VERSION.RELEASE);

		info.terminalIdentifier = tId;
		info.deviceName = replaceString(Build.MODEL);
		info.countryCode = replaceString(getCountryCode(context));
		info.languageCode = replaceString(getLanguage());
		info.mid = replaceString(mId);
		info.networkStatus = NetworkReachability.getCurrentNetworkType();
		info.loginType = loginType;
		info.marketCode = marketCode;

		info.mobileCountryCode = getMCC(context);
		info.mobileNetworkCode = getMNC(context);

		SimpleDateFormat sdf = new SimpleDateFormat(
				"yyyy-MM-dd'T'HH:mm:ssZZZZZ", Locale.UK);
		info.clientTimestamp = sdf.format(new Date());

		info.lineGameSdkVersion = getLGCVersion(context);
		return info;
	}

}
