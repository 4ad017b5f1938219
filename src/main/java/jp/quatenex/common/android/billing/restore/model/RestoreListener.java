package jp.quatenex.common.android.billing.restore.model;

/**
 * Told the outcome of InAppBilling.restoreItem, once per restore.
 */
public interface RestoreListener {
	/**
	 * Called once for each restore, with products on success or with the error.
	 */
	void onRestoreResult(RestoreResult result);
}
