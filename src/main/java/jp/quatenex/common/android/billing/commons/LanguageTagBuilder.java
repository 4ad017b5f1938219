package jp.quatenex.common.android.billing.commons;

import java.util.Locale;

public class LanguageTagBuilder {

	/**
	 * Language and country joined by a hyphen, e.g. "ja-JP", or the language alone when the locale
	 * has no country. A null locale means the device's default locale.
	 */
	public static String build(Locale locale) {
		if (locale == null) {
			locale = Locale.getDefault();
		}
		String tag = locale.getLanguage();
		// Locale("ja") gives "ja", and Locale("ja", "JP") gives "ja-JP".
		if (StringUtils.isNotEmpty(locale.getCountry())) {
			tag += "-" + locale.getCountry();
		}
		return tag;
	}
}
