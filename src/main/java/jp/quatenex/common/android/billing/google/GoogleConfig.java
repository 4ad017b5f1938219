package jp.quatenex.common.android.billing.google;

/**
 * Settings are volatile static fields, so a value set on one thread is seen by billing threads.
 * logDeleteTime defaults to 604,800,000 ms, which is 7 days.
 */
public class GoogleConfig {

	/** Request code of the purchase Activity, matched in onActivityResult. */
	public static volatile int requestCodePurchase = 10001;

	/** Confirms the consumable items still owned once setup finishes. */
	public static volatile boolean restoreAtsetup = false;

	/** How long (ms) a failed step stays in the local table before it is dropped. */
	public static volatile long logDeleteTime = 7L * 24 * 60 * 60 * 1000;

	/** Consume setting for payloads that carry none. */
	public static volatile boolean defaultConsumeByGetPurchases = true;
}
