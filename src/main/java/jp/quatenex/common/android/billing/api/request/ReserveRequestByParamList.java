/*
 * Builds the reservation request as a POST carrying the purchase info as name-value pairs.
 * DefaultShopHandler uses it when no ReserveRequest is given.
 */
package jp.quatenex.common.android.billing.api.request;

import java.util.ArrayList;

import jp.quatenex.common.android.billing.PurchaseInfo;
import jp.quatenex.common.android.billing.api.util.HttpUtil;
import jp.quatenex.common.android.billing.api.util.ParameterUtil;

import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpRequestBase;

@Deprecated
public class ReserveRequestByParamList implements ReserveRequest {
	
	
	public ReserveRequestByParamList() {
	}

	@Override
	public HttpRequestBase getHttpRequest(String reserveUrl, PurchaseInfo purchaseInfo) {
		ArrayList<NameValuePair> resParams = ParameterUtil.makeReservationListParam(purchaseInfo);
		// Whatever HttpUtil returns is passed on as is. DefaultShopHandler treats a null result as
		// a failed reservation.
		return HttpUtil.getHttpPost(reserveUrl,resParams);
	}

}
