/*
 * String checks that accept null, so callers need no separate null test.
 */
package jp.quatenex.common.android.billing.commons;

public class StringUtils {

	/** null counts as empty. */
	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	public static boolean isNotEmpty(String str) {
		return !isEmpty(str);
	}
}
