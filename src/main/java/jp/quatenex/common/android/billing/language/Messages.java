/*
 * Gives every text the library shows, by purpose: progress, success, cancel and failure wording
 * for purchase and restore, plus one text per numbered error code. MessagesFactory picks the
 * implementation from a LocaleFlag, so a getter added here must be added to every language class.
 */
package jp.quatenex.common.android.billing.language;

/**
 * The texts the library shows, one set per language (MessagesEn, MessagesJa, MessagesKo,
 * MessagesZhCn, MessagesZhTw).
 */
public interface Messages {
	String getPurchasing();
	String getPurchaseSuccess();
	String getError101();
	String getError102();
	String getError121();
	String getError122();
	String getError191();
	String getError199();
	String getError201();
	String getError202();
	String getError291();
	String getError292();
	String getError293();
	String getError299();
	String getError301();
	String getError302();
	String getError399();
	String getError401();
	String getError402();
	String getError442();
	String getError443();
	String getError491();
	String getError492();
	String getError493();
	String getError499();
	String getError599();
	String getErrorNetwork();
	String getErrorTryAgain();
	String getCheckOrderList();
	String getPurchaseFailed();
	String getPurchaseCanceled();
	String getRestoreProgress();
	String getRestoreSuccess();
	String getRestoreFail();
}
