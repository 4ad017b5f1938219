/*
 * Extends ConfirmInfo with the Google-specific confirmation fields: product id, purchase token and
 * whether the item is consumed. The shared fields go to the superclass constructor, and toString
 * prints both sets.
 */
package jp.quatenex.common.android.billing.google.model;

import jp.quatenex.common.android.billing.PG;
import jp.quatenex.common.android.billing.model.ConfirmInfo;

public class ConfirmInfoGoogleV3 extends ConfirmInfo {
	
	public String productId;
	public String purchaseToken;
	public boolean consumable;
	/**
	 * The constructor does not set this field, so it stays false unless it is assigned directly
	 * after construction.
	 */
	public boolean virtualConfirm = false;
	
	public ConfirmInfoGoogleV3(String url, String nhnOrderId,
			String userId, String signedData, String signature, PG pg,
			String iabVersion, String productId, String purchaseToken,
			boolean consumable) {
		super(url, nhnOrderId, userId, signedData, signature, pg, iabVersion);
		
		this.productId = productId;
		this.purchaseToken = purchaseToken;
		this.consumable = consumable;
	}
	
	public void toJson() {
	}

	@Override
	public String toString() {
		return "ConfirmInfoGoogleV3 [productId=" + productId
				+ ", purchaseToken=" + purchaseToken + ", consumable="
				+ consumable + ", url=" + url + ", nhnOrderId=" + nhnOrderId
				+ ", userId=" + userId + ", signedData=" + signedData
				+ ", signature=" + signature + ", pg=" + pg + ", iabVersion="
				+ iabVersion + "]";
	}
}
