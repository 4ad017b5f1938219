package jp.quatenex.common.android.billing;

/**
 * Reserves an order on the shop server before the store purchase; registered by name through
 * InAppBilling.setShopServer.
 */
public interface BillingShopApiHandler {
	/**
	 * Runs before the store purchase. Check isSucceed on the answer before using its order id or
	 * confirm URL.
	 */
	ReservationResult reservePurchase(PurchaseInfo purchaseInfo);
}
