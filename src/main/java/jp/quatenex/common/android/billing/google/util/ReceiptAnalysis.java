/*
 * Reads fields out of signed purchase JSON. getNonce pulls out a single number, and
 * getRestoreProducts turns each entry of an "orders" array into a RestoreProduct with status 0.
 * Both log parse errors and return a default value instead of throwing.
 */
package jp.quatenex.common.android.billing.google.util;

import java.util.ArrayList;

import jp.quatenex.common.android.billing.commons.BillingLog;
import jp.quatenex.common.android.billing.restore.model.RestoreProduct;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReceiptAnalysis {

	private static BillingLog log = new BillingLog("billing_plugin_google");

	/**
	 * G(purchaseData)영수증의 구조로부터 nonce를 추출하는함수
	 * @param signedData
	 * @return signedData가 json을 가지고 있고 nonce가 있을 때 return nonce else 0
	 */
	public static long getNonce(String signedData) {
		long nonce = 0L;
		try {
			JSONObject json = new JSONObject(signedData);
			// optLong yields 0 when the key is absent or not a number, so 0 stands both for "no
			// nonce" and for unparsable input.
			nonce = json.optLong("nonce");
		} catch (JSONException e) {
			log.error("getNonce JSONException", e);
		}
		return nonce;
	}
	
	/**
	 * purchased 영수증을 분석해 RestoreProduct로 바꾸어주는 함수.
	 * @param signedData
	 * @return ArrayList<RestoreProduct>
	 */
	public static ArrayList<RestoreProduct> getRestoreProducts(String signedData) {
		log.debug("receiptToRestoreProducts");
		ArrayList<RestoreProduct> products = new ArrayList<RestoreProduct>();
		if(signedData != null) {
			JSONArray jTransactionsArray;
			int numTransactions = 0;
			try {
				JSONObject json = new JSONObject(signedData);
				// A missing "orders" array leaves the count at 0, so the method returns an empty
				// list.
				jTransactionsArray = json.optJSONArray("orders");
				if(jTransactionsArray != null) {
					numTransactions = jTransactionsArray.length();
				}
			} catch (JSONException e) {
				log.error("verifyPurchase JSONException1", e);
				return products;
			}
			for (int i = 0; i < numTransactions; ++i) {
				try {
					JSONObject jElement = jTransactionsArray.getJSONObject(i);
					RestoreProduct product = new RestoreProduct();
					product.status = 0;
					product.purchaseState = jElement.getInt("purchaseState");
					product.productId = jElement.getString("productId");
					products.add(product);
				} catch (JSONException e) {
					log.error("JSON exception: ", e);
					// A malformed element ends the loop early: the products parsed so far are
					// returned and any later elements are skipped.
					return products;
				}
			}
		}else{
			log.error("signedData is null");
		}
		return products;
	}

}
