/*
 * Lists payment gateways, each with a short code returned by toString and a plugin slot that
 * setPlugin fills. GOOGLE is the default gateway.
 */
package jp.quatenex.common.android.billing;

import jp.quatenex.common.android.billing.control.BillingManagerPlugin;

public enum PG {
	GOOGLE("GOOGLE"),
	AU("AU"),
	ALIPAY("AL"),
	SOFTBANK("SOFTBANK");
	
	
	public static final PG DEFAULT = GOOGLE;
	
	/**
	 * Enum constants are process-wide singletons, so a plugin set here is shared by every user of
	 * the constant.
	 */
	private BillingManagerPlugin mPlugin;
	private final String pgString;
	private PG(String pgString) {
		this.pgString = pgString;
	}
	
	@Override
	public String toString() {
		return pgString;
	}

	/**
		BillingManagerPlugin set this instance
	 **/
	public void setPlugin(BillingManagerPlugin plugin) {
		// Rejects null here, so getPlugin returns null only when no plugin was ever set.
		if (plugin == null) {
			throw new NullPointerException("plugin shouldn't be null");
		}
		mPlugin = plugin;
	}

	/**
		get BillingManagerPlugin which set setPlugin()
	 **/
	public BillingManagerPlugin getPlugin() {
		return mPlugin;
	}
}
