/*
 * Extends IabResult with a list of SkuDetails parsed from JSON strings. toString prints the
 * inherited response code followed by one line per detail.
 */
package jp.quatenex.common.android.billing.google.iab3;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class SkuDetailResult extends IabResult {
	private ArrayList<SkuDetails> mSkuList = new ArrayList<SkuDetails>();
	
	public SkuDetailResult(int response) {
		super(response);
	}
	
	public SkuDetailResult(int response, String message) {
		super(response, message);	
	}
	
	public ArrayList<SkuDetails> getSkuDetailList() {
		return mSkuList;
	}
	
	/**
	 * Entries are appended, so a second call adds to the list rather than replacing it. If
	 * SkuDetails throws for one string, the exception propagates and the entries added before it
	 * stay in the list.
	 */
	public void setSkuDetailsFromJson(ArrayList<String> detailList) throws JSONException {
		for (String detail : detailList) {
			mSkuList.add(new SkuDetails(detail));	
		}
	}
	
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("SkuDetailResult").append(" responseCode + " + mResponse);
		List<SkuDetails> detailList = getSkuDetailList();
		for (SkuDetails item : detailList) {
			sb.append("\r\n")
			.append(item.toString());
		}
		return sb.toString();
	}
}
