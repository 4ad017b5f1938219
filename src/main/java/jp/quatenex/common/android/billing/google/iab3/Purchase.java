/*
 * Parses a Google Play purchase JSON once, passing its product id and token to SimplePurchase for
 * consuming, and keeps the raw JSON and signature as received. optString turns missing fields into
 * empty strings; only malformed JSON throws.
 */
package jp.quatenex.common.android.billing.google.iab3;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A store purchase: Google Play's purchase data (JSON) and its signature, as received.
 */
public class Purchase extends SimplePurchase {
	private final String mOriginalJson;
	private final String mSignature;
	private final String mDeveloperPayload;

	public Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
		this(new JSONObject(jsonPurchaseInfo), jsonPurchaseInfo, signature);
	}

	/**
	 * The parsed object and the raw text both have to reach the super call, which must come first,
	 * so the public constructor parses and delegates here.
	 */
	private Purchase(JSONObject json, String jsonPurchaseInfo, String signature) {
		super(json.optString("productId"), json.optString("purchaseToken"));
		mOriginalJson = jsonPurchaseInfo;
		mSignature = signature;
		mDeveloperPayload = json.optString("developerPayload");
	}

	public String getOriginalJson() {
		return mOriginalJson;
	}

	public String getSignature() {
		return mSignature;
	}

	public String getDeveloperPayload() {
		return mDeveloperPayload;
	}

	@Override
	public String toString() {
		return "Purchase: " + mOriginalJson;
	}
}
