/*
 * Sends a prepared reservation request, parses the JSON reply into a ReservationResult, and maps
 * failures to status codes. An unresolved host causes the same request to be sent again, up to
 * retryMax times. After that the status becomes 91. A missing body, a protocol or I/O error, or
 * bad JSON gives 92, and any other exception gives 99. reservePurchaseByJson builds a JSON POST
 * and then follows the same path.
 */
package jp.quatenex.common.android.billing.api.request;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import jp.quatenex.common.android.billing.BillingError;
import jp.quatenex.common.android.billing.PurchaseInfo;
import jp.quatenex.common.android.billing.ReservationResult;
import jp.quatenex.common.android.billing.api.util.HttpUtil;
import jp.quatenex.common.android.billing.api.util.ParameterUtil;
import jp.quatenex.common.android.billing.commons.BillingLog;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

@Deprecated
public class ReservationAPIImpl implements ReservationAPI {
	public static BillingLog log = new BillingLog("billing");	
	
	/**
	 * Keys read from the reservation reply.
	 */
	private final String paramReserveStatus = "status";
	private final String paramReserveError = "errorCode";
	private final String paramReserveMsg = "msg";
	private final String paramReserveOrderId = "orderId";
	private final String paramReserveExtras = "extras";

	
	private final int retryMax = 3;
	/**
	 * Kept on the instance and never reset, so at most three retries are allowed across all calls
	 * on one instance.
	 */
	private int retryCount = 0;
	
	public ReservationAPIImpl() {
		
		
	}
	
	@Override
	public ReservationResult reservePurchase(HttpRequestBase httpBase) {
	
		log.debug("reservePurchase start " + httpBase.getURI());
		
		// check api delay
		HttpUtil.checkApiDelay();
		
		ReservationResult reserveResult = new ReservationResult();

		// make post data
		HttpClient httpClient = HttpUtil.getHttpClient();
		
		try{			
			// get response
			HttpResponse resPost = httpClient.execute(httpBase);
			HttpEntity resEntity = resPost.getEntity();

			if(resEntity != null) {
				// HttpEntity -> String으로 변환
				String response = EntityUtils.toString(resEntity);
				log.debug("reservePurchase response:" + response);
				
				JSONObject resultJson = new JSONObject(response);
				// A missing "status" throws JSONException, which becomes 92. msg, errorCode and
				// orderId fall back to empty text.
				reserveResult.status = resultJson.getInt(paramReserveStatus);
				reserveResult.message = resultJson.optString(paramReserveMsg, "");
				reserveResult.errorCode = resultJson.optString(paramReserveError, "");
				reserveResult.nhnOrderId = resultJson.optString(paramReserveOrderId, "");
				// "extras" is optional. When it is absent, extras stays null rather than becoming
				// an empty map.
				JSONObject jExtras = resultJson.optJSONObject(paramReserveExtras);
				
				reserveResult.extras = getMapFromJson(jExtras);
				
			}else{
				reserveResult.status = BillingError.STATUS_SERVER;
				reserveResult.message = "response Entity error";
			}			
		}catch(UnknownHostException e){
			log.debug("BillingAPI reservePurchase UnknownHostException");
			if (retryCount < retryMax) {
				retryCount++;
				// Sends the same request object again, and the new result replaces this one.
				reserveResult = reservePurchase(httpBase);
			} else {
				reserveResult.status = BillingError.STATUS_NETWORK;
				reserveResult.message = "UnknownHostException";
			}
		}catch (ClientProtocolException e){
			log.debug("BillingAPI reservePurchase ClientProtocolException");
			reserveResult.status = BillingError.STATUS_SERVER;
			reserveResult.message = "ClientProtocolException";
		}catch (IOException e){
			log.debug("BillingAPI reservePurchase IOException");
			reserveResult.status = BillingError.STATUS_SERVER;
			reserveResult.message = "IOException";
		}catch (JSONException e) {
			log.debug("BillingAPI reservePurchase JSONException");
			reserveResult.status = BillingError.STATUS_SERVER;
			reserveResult.message = "JSONException";
		}catch (Exception e) {
			log.debug("BillingAPI reservePurchase Exception");
			reserveResult.status = BillingError.STATUS_UNEXPECTED;
			reserveResult.message = "Exception";
		}

		return reserveResult;
	}
	
	
	public ReservationResult reservePurchaseByJson(String url, PurchaseInfo info){
		log.debug("reservePurchaseByJson url : " + url);
		JSONObject reserveJson = ParameterUtil.makeReservationJSonParam(info);
		// Posts the purchase info serialized as JSON text, then goes through the same
		// send-and-parse path.
		HttpPost httpPost = HttpUtil.getHttpPost(url, reserveJson.toString());

		return reservePurchase(httpPost);
	}
	

	private static Map<String, String> getMapFromJson(JSONObject json){
		// A null input returns null. An empty object returns an empty map.
		if (json == null) return null;
		
		Map<String, String> paramMap = null;
		Iterator<String> it = json.keys();
		paramMap = new HashMap<String, String>();
		while (it.hasNext()) {
			String key = it.next();
			// optString turns values that are not strings into text. For example, the number 5
			// becomes "5", and a nested object becomes its JSON text.
			String val = json.optString(key);
			paramMap.put(key, val);
		}
		return paramMap;
	}
}
