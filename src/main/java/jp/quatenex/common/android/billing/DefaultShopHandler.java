/*
 * Reserves a purchase on a shop server. A ReserveRequest turns the purchase info into an HTTP
 * request for the reservation URL, ReservationAPIImpl sends it, and the returned order id is
 * written into the confirm URL.
 */
package jp.quatenex.common.android.billing;

import jp.quatenex.common.android.billing.api.request.ReservationAPIImpl;
import jp.quatenex.common.android.billing.api.request.ReserveRequest;
import jp.quatenex.common.android.billing.api.request.ReserveRequestByParamList;

import org.apache.http.client.methods.HttpRequestBase;

@Deprecated
public class DefaultShopHandler implements BillingShopApiHandler {
	
	public ReserveRequest reserveRequest;
	public String reservationUrl;
	public String confirmUrl;
	
	public DefaultShopHandler(String resUrl, String conUrl) {
		this (resUrl, conUrl, new ReserveRequestByParamList());
	}

	public DefaultShopHandler(String resUrl, String conUrl, ReserveRequest reserve) {
		reservationUrl = resUrl;
		confirmUrl = conUrl;
		reserveRequest = reserve;
	}


	@Override
	public ReservationResult reservePurchase(PurchaseInfo purchaseInfo) {
		ReservationAPIImpl reserveImp = new ReservationAPIImpl();
		// This first request is used only to test for null. When it is null, a local result with
		// STATUS_UNEXPECTED is built and no network call is made.
		HttpRequestBase base = reserveRequest.getHttpRequest(reservationUrl, purchaseInfo);
		ReservationResult result;
		if (base != null) {
			// Builds the request a second time, and that second request is the one sent.
			result = reserveImp.reservePurchase(reserveRequest.getHttpRequest(reservationUrl, purchaseInfo));
		} else {
			result = new ReservationResult();
			result.status = BillingError.STATUS_UNEXPECTED;
			result.message = "getHttpRequest fail";
		}
		
		// insert orderId to URL
		result.confirmUrl = String.format(confirmUrl, result.nhnOrderId);
		return result;

	}

}
