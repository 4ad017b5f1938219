/*
 * Confirms a purchase by posting ConfirmInfo as form parameters to ci.url and reading the JSON
 * reply into a ConfirmResult. When the host cannot be resolved it calls itself again, up to
 * retryMax times. Other failures map to BillingError status codes: 92 for a missing body or an I/O
 * error, and 99 for bad JSON, any other exception, or a request that could not be built.
 */
package jp.quatenex.common.android.billing.api.request;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.ArrayList;

import jp.quatenex.common.android.billing.BillingError;
import jp.quatenex.common.android.billing.api.util.HttpUtil;
import jp.quatenex.common.android.billing.api.util.ParameterUtil;
import jp.quatenex.common.android.billing.commons.BillingLog;
import jp.quatenex.common.android.billing.model.ConfirmInfo;
import jp.quatenex.common.android.billing.model.ConfirmResult;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class ConfirmAPIImpl implements ConfirmAPI {
	public static BillingLog log = new BillingLog("billing");
	private final int retryMax = 3;
	/**
	 * Kept on the instance and never reset, so at most three retries are allowed across all calls
	 * on one instance.
	 */
	private int retryCount = 0;
	
	public ConfirmAPIImpl() {
	}

	@Override
	public ConfirmResult confirmPurchase(ConfirmInfo ci) {
		log.debug("confirmPurchase url : " + ci.url);
		
		// check api delay
		HttpUtil.checkApiDelay();
		
		ConfirmResult confirmResult = new ConfirmResult(ci.nhnOrderId);

		// make post data
		HttpClient httpClient = HttpUtil.getHttpClient();
		ArrayList<NameValuePair> resParams = ParameterUtil.makePurchaseConfirmListParam(ci);

		HttpPost httpPost = HttpUtil.getHttpPost(ci.url,resParams);	
		// Returns before any network use when the post cannot be built.
		if (httpPost == null){
			confirmResult.status = BillingError.STATUS_UNEXPECTED;
			confirmResult.message = "HttpPost create fail " + ci.url;
			return confirmResult;
		}

		// execute
		try{			
			// get response
			HttpResponse resPost = httpClient.execute(httpPost);
			HttpEntity resEntity = resPost.getEntity();

			if(resEntity != null) {
				// HttpEntity -> String으로 변환
				String response = EntityUtils.toString(resEntity);
				log.debug("confirmPurchase response:" + response);
				
				JSONObject resultJson = new JSONObject(response);
				// A missing "status" throws JSONException, which becomes 99. The other fields are
				// optional and fall back to empty text or false.
				confirmResult.status 		= resultJson.getInt("status");
				confirmResult.message	 	= resultJson.optString("msg", "");
				confirmResult.errorCode	= resultJson.optString("errorCode", "");
				confirmResult.returnParam	= resultJson.optString("returnParam", "");
				confirmResult.level			= resultJson.optString("level", "");
				confirmResult.retry			= resultJson.optBoolean("retriable", false);
				
			}else{
				// A reply with no body counts as a server error and leaves the message unset.
				confirmResult.status = BillingError.STATUS_SERVER;
			}			
		}catch(UnknownHostException e){
			log.debug("BillingAPI confirmPurchase UnknownHostException", e);
			if (retryCount < retryMax) {
				retryCount++;
				// The retry builds a fresh result, which replaces this one entirely.
				confirmResult = confirmPurchase(ci);
			} else {
				confirmResult.status = BillingError.STATUS_NETWORK;	
			}
		}catch (ClientProtocolException e){
			log.debug("BillingAPI confirmPurchase ClientProtocolException", e);
			confirmResult.status = BillingError.STATUS_SERVER;
			confirmResult.message = "ClientProtocolException";
		}catch (IOException e){
			log.debug("BillingAPI confirmPurchase IOException", e);
			confirmResult.status = BillingError.STATUS_SERVER;
			confirmResult.message = "ClientProtocolException";
		}catch (JSONException e) {
			log.debug("BillingAPI confirmPurchase JSONException", e);
			confirmResult.status = BillingError.STATUS_UNEXPECTED;
			confirmResult.message = "ClientProtocolException";
		}catch (Exception e) {
			log.debug("BillingAPI confirmPurchase Exception", e);
			confirmResult.status = BillingError.STATUS_UNEXPECTED;
			confirmResult.message = "ClientProtocolException";
		}

		return confirmResult;
	}
}
