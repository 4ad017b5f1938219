/*
 * Maps a LocaleFlag to its language's text set, making a new instance on each call; EN and any
 * flag without a case fall back to English.
 */
package jp.quatenex.common.android.billing.language;

import jp.quatenex.common.android.billing.commons.LocaleFlag;

public class MessagesFactory {

	/** A null flag gives English. */
	public static Messages getMessages(LocaleFlag flag) {
		if (flag == null) {
			return new MessagesEn();
		}
		switch (flag) {
			case JA: return new MessagesJa();
			case KO: return new MessagesKo();
			case ZH_CN: return new MessagesZhCn();
			case ZH_TW: return new MessagesZhTw();
			default: return new MessagesEn();
		}
	}
}
