package jp.quatenex.common.android.billing.commons;

import java.util.Locale;

/**
 * The message languages the library has. Any other language is English.
 */
public enum LocaleFlag {
	EN, JA, KO, ZH_CN, ZH_TW;

	/**
	 * A null locale means the device's default locale. Chinese is Traditional for Taiwan, Hong
	 * Kong, Macau or the Hant script, else Simplified.
	 */
	public static LocaleFlag getInstance(Locale locale) {
		if (locale == null) {
			locale = Locale.getDefault();
		}
		String language = locale.getLanguage();
		// For ja and ko only the language decides, and the country is ignored.
		if ("ja".equals(language)) {
			return JA;
		} else if ("ko".equals(language)) {
			return KO;
		} else if ("zh".equals(language)) {
			String country = locale.getCountry();
			// zh-Hant, zh-TW, zh-HK and zh-MO give ZH_TW. Plain zh or any other country gives
			// ZH_CN.
			if ("Hant".equals(locale.getScript()) || "TW".equals(country) || "HK".equals(country) || "MO".equals(country)) {
				return ZH_TW;
			}
			return ZH_CN;
		}
		return EN;
	}
}
