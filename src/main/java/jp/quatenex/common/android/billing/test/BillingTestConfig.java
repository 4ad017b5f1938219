package jp.quatenex.common.android.billing.test;

/**
 * Switches for testing against a shop server. All are off by default.
 */
public class BillingTestConfig {
	/** Sleep apiDelayTime ms before each shop server call. */
	public static volatile boolean useApiDelay = false;
	/**
	 * Volatile like the other switches, so a value set on one thread is seen by the threads that
	 * read it.
	 */
	public static volatile long apiDelayTime = 0;
	/** Confirm without a store purchase, asking the server to ignore the receipt. */
	public static volatile boolean virtualPurchase = false;
	/** Sent with each confirm when set. */
	public static volatile String seller = null;
	/** Use a local test order id instead of reserving on the server. */
	public static volatile boolean skipReservation = false;
	/** Consume with a wrong token so the consume fails. */
	public static volatile boolean consumeFail = false;
}
