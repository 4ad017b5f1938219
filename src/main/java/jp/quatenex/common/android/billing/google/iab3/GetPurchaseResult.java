/*
 * Carries the response code of a purchase query along with the purchases gathered for it. Success
 * means a code of zero, and toString prints the code followed by one line per purchase.
 */
package jp.quatenex.common.android.billing.google.iab3;

import java.util.ArrayList;
import java.util.List;

public class GetPurchaseResult {
	
	private int responseCode;
	private ArrayList<Purchase> mPurchaseList = new ArrayList<Purchase>();
	
	public GetPurchaseResult() {
		
	}
	
	public GetPurchaseResult(int response) {
		setResponseCode(response);
	}
	
	
	public int getResponseCode() {
		return responseCode;
	}
	
	public void setResponseCode(int responseCode) {
		this.responseCode = responseCode;
	}

	public List<Purchase> getPurchaseList() {
		return mPurchaseList;
	}
	
	public void addPurchase(Purchase purchase) {
		mPurchaseList.add(purchase);
	}
	
	/**
	 * The no-argument constructor leaves the code at 0, so such a result reports success until a
	 * code is set.
	 */
	public boolean isSuccessed() {
		return responseCode == 0;
	}
	
	
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("GetPurchaseResult responseCode " + responseCode);
		List<Purchase> purchaseList = getPurchaseList();
		for (Purchase item : purchaseList) {
			sb.append("\r\n")
			.append(item.toString());
		}
		return sb.toString();
	}
}
