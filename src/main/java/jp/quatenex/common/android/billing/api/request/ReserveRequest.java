package jp.quatenex.common.android.billing.api.request;

import jp.quatenex.common.android.billing.PurchaseInfo;

import org.apache.http.client.methods.HttpRequestBase;

/**
 * Builds the reservation request; null means it could not be built.
 */
public interface ReserveRequest {
	/**
	 * Returns null when the request cannot be built, so callers must check before sending.
	 */
	HttpRequestBase getHttpRequest(String reserveUrl, PurchaseInfo purchaseInfo);
}
