package jp.quatenex.common.android.billing.restore.model;

import java.util.Locale;

import jp.quatenex.common.android.billing.PG;

/**
 * What the caller asks to restore: the store, the server URL that confirms the owned receipts,
 * the message language and whether a progress dialog is shown.
 */
public class RestoreRequest {
	public PG pg = PG.DEFAULT;
	public String restoreConfirmUrl = "";
	/**
	 * A null locale means the device's default locale.
	 */
	public Locale locale;
	public boolean progress = true;
	public String returnParam = "";

	@Override
	public String toString() {
		return "RestoreRequest [pg=" + pg + ", restoreConfirmUrl=" + restoreConfirmUrl + ", locale=" + locale
				+ ", progress=" + progress + ", returnParam=" + returnParam + "]";
	}
}
