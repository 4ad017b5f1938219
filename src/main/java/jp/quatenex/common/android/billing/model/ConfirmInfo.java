/*
 * Plain mutable holder passed to ConfirmAPI.confirmPurchase. The constructor sets the fields in
 * parameter order, and most of them are Strings, so swapped arguments such as userId and
 * nhnOrderId compile without error.
 */
package jp.quatenex.common.android.billing.model;

import jp.quatenex.common.android.billing.PG;

/**
 * What the shop server needs to confirm one store purchase.
 */
public class ConfirmInfo {
	public String url;
	public String nhnOrderId;
	public String userId;
	public String signedData;
	public String signature;
	public PG pg;
	public String iabVersion;

	public ConfirmInfo(String url, String nhnOrderId, String userId, String signedData,
			String signature, PG pg, String iabVersion) {
		this.url = url;
		this.nhnOrderId = nhnOrderId;
		this.userId = userId;
		this.signedData = signedData;
		this.signature = signature;
		this.pg = pg;
		this.iabVersion = iabVersion;
	}
}
