/*
 * Builds the reservation request as a POST whose body is the purchase info serialized to JSON text
 * by ParameterUtil and HttpUtil.
 */
package jp.quatenex.common.android.billing.api.request;

import jp.quatenex.common.android.billing.PurchaseInfo;
import jp.quatenex.common.android.billing.api.util.HttpUtil;
import jp.quatenex.common.android.billing.api.util.ParameterUtil;

import org.apache.http.client.methods.HttpRequestBase;
import org.json.JSONObject;

@Deprecated
public class ReserveRequestByParamJson implements ReserveRequest {

	@Override
	public HttpRequestBase getHttpRequest(String reserveUrl, PurchaseInfo purchaseInfo) {
		JSONObject reserveJson = ParameterUtil.makeReservationJSonParam(purchaseInfo);
		return HttpUtil.getHttpPost(reserveUrl, reserveJson.toString());
	}

}
