package jp.quatenex.common.android.billing;

/**
 * Told the outcome of InAppBilling.purchaseItem, once per purchase.
 */
public interface BillingListener {
	/**
	 * Called once for each purchase, whether it succeeded or failed.
	 */
	void onPurchaseResult(BillingResult result);
}
