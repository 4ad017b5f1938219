package jp.quatenex.common.android.billing.google.iab3;

/**
 * What consuming needs: the product id and the purchase token.
 */
public class SimplePurchase {
	public String mSku;
	public String mToken;

	/**
	 * Enough to consume a purchase without its full data.
	 */
	public SimplePurchase(String sku, String token) {
		mSku = sku;
		mToken = token;
	}

	public String getSku() {
		return mSku;
	}

	public String getToken() {
		return mToken;
	}
}
