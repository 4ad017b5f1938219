package jp.quatenex.common.android.billing.google.model;

import jp.quatenex.common.android.billing.google.GoogleConfig;

/**
 * The order data carried in a store purchase's developer payload (see PayloadUtil). Fields a
 * payload lacks keep these defaults, so none is null after a parse.
 */
public class DeveloperPayload {
	public String userId = "";
	public String nhnOrderId = "";
	public String confirmUrl = "";
	public String iabVersion = "";
	/**
	 * Read when the object is created, so a later change to the setting affects only new payloads.
	 */
	public boolean consumable = GoogleConfig.defaultConsumeByGetPurchases;

	@Override
	public String toString() {
		return "DeveloperPayload [userId=" + userId + ", nhnOrderId=" + nhnOrderId + ", confirmUrl=" + confirmUrl
				+ ", iabVersion=" + iabVersion + ", consumable=" + consumable + "]";
	}
}
