/*
 * Contract for running a prepared reservation HTTP request and reading its answer.
 */
package jp.quatenex.common.android.billing.api.request;

import jp.quatenex.common.android.billing.ReservationResult;

import org.apache.http.client.methods.HttpRequestBase;

public interface ReservationAPI {
	ReservationResult reservePurchase(HttpRequestBase httpBase);
}
