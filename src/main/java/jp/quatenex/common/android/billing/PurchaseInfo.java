/*
 * Carries the data for one purchase. The constructor sets the GOOGLE gateway, empty strings and a
 * consumable item. locale alone starts as null, and InAppBilling reads it to pick error-message
 * language.
 */
package jp.quatenex.common.android.billing;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class PurchaseInfo {
	public PG pg;
	
	public String userHash;
	public String productId;
	public Locale locale;
	public String returnParam;
	/**
	 * Final, but its contents are not. addApiParam replaces the value of a key that is already
	 * present.
	 */
	public final Map<String, String> apiParam;
	/**
	 * Also set again in the constructor, so it is true either way.
	 */
	public boolean consumable = true;
	public String redirectUrl;

	public String shopHandlerParam;
	
	@Deprecated
	public String receiverUser;
	
	@Deprecated
	public String appstoreLocation;

	
	public PurchaseInfo() {
		pg = PG.DEFAULT;
		userHash = "";
		productId = "";
		returnParam = "";
		apiParam = new HashMap<String, String>();
		consumable = true;
		redirectUrl = "";
		receiverUser = "";
		shopHandlerParam = "";		
		appstoreLocation = "";
	}
	
	public void addApiParam(String key, String value) {
		apiParam.put(key, value);
	}

	@Override
	public String toString() {
		return "PurchaseInfo [pg=" + pg + ", userHash=" + userHash
				+ ", productId=" + productId + ", locale=" + locale
				+ ", returnParam=" + returnParam + ", apiParam=" + apiParam
				+ ", consumable=" + consumable + ", redirectUrl=" + redirectUrl
				+ ", receiverUser=" + receiverUser + ", shopHandlerParam="
				+ shopHandlerParam + ", appstoreLocation=" + appstoreLocation
				+ "]";
	}
	
}
