/*
 * Sends a restore-confirmation POST built from a receipt to a server URL and turns the JSON reply
 * into a RestoreConfirmResult. confirmRestore gets its form parameters from ParameterUtil and its
 * client and request from HttpUtil, runs the request, and reads the top-level reply fields. Only
 * when the result reports success does it hand the "products" array to getProductArray. Failures
 * become numeric status codes on the result instead of escaping as exceptions. An unknown host
 * triggers a recursive retry, counted by an instance field.
 */
package jp.quatenex.common.android.billing.api.request;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.ArrayList;

import jp.quatenex.common.android.billing.api.result.RestoreConfirmResult;
import jp.quatenex.common.android.billing.api.util.HttpUtil;
import jp.quatenex.common.android.billing.api.util.ParameterUtil;
import jp.quatenex.common.android.billing.commons.BillingLog;
import jp.quatenex.common.android.billing.restore.model.RestoreProduct;
import jp.quatenex.common.android.billing.restore.model.RestoreReceipt;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RestoreConfirmAPIImpl implements RestoreConfirmAPI {
	public static BillingLog log = new BillingLog("billing");
	
	/**
	 * Extra attempts allowed after an UnknownHostException; the first attempt is not counted.
	 */
	private final int retryMax = 3;
	/**
	 * Instance state that is only ever incremented, so the retry budget covers every
	 * confirmRestore call made on the same object, not each call separately.
	 */
	private int retryCount = 0;
	
	@Override
	public RestoreConfirmResult confirmRestore(String url, RestoreReceipt restoreReceipt) {
		log.debug("confirmRestore url : " + url);
		// Sleeps first only when the test configuration turns on an artificial delay.
		HttpUtil.checkApiDelay();
		
		RestoreConfirmResult obj = new RestoreConfirmResult();
		HttpClient client = HttpUtil.getHttpClient();
		ArrayList<NameValuePair> params = ParameterUtil.makeRestoreConfirmListParam(restoreReceipt);
		HttpPost post = HttpUtil.getHttpPost(url, params);
		// getHttpPost returns null only when constructing the HttpPost threw, for example on a URL
		// it cannot parse.
		if (post == null) {
			obj.status = 99;
			obj.message = "HttpPost create fail " + url;
			return obj;
		}
		
		try {
			HttpResponse response = client.execute(post);
			HttpEntity resEntity = response.getEntity();
			if (resEntity != null) {
				String responseTxt = EntityUtils.toString(resEntity);
				log.debug("confirmRestore response:" + responseTxt);
				JSONObject json = new JSONObject(responseTxt);
				// getInt throws when "status" is missing or not numeric, and the JSONException
				// handler then overwrites the status with 99.
				obj.status = json.getInt("status");
				obj.message = json.optString("msg", "");
				obj.errorCode = json.optString("errorCode", "");
				obj.returnParam = json.optString("returnParam", "");
				obj.level = json.optString("level", "");
				obj.retry = json.optBoolean("retriable", false);
				// Products are parsed only for a successful reply; otherwise obj.products keeps
				// whatever default RestoreConfirmResult gives it.
				if (obj.isSucceed()) {
					JSONArray jTransactionsArray = json.optJSONArray("products");
					obj.products = getProductArray(jTransactionsArray);
				}
			} else {
				obj.status = 92;
			}
			
		}  catch (UnknownHostException e) {
			log.debug("BillingAPI confirmRestore UnknownHostException", e);
            // The nested call's result replaces obj entirely. With retryMax 3, an instance can
            // make up to four attempts in all before status 91 is set.
            if (retryCount < retryMax) {
            	retryCount++;
            	obj = confirmRestore(url, restoreReceipt);
            }  else {
    			obj.status = 91;
            }
		} catch (ClientProtocolException e) {
			log.debug("BillingAPI confirmRestore ClientProtocolException", e);
			obj.status = 92;
			obj.message = "ClientProtocolException";
		} catch (IOException e) {
			log.debug("BillingAPI confirmRestore IOException", e);
			obj.status = 92;
			obj.message = "ClientProtocolException";
		} catch (JSONException e) {
			log.debug("BillingAPI confirmRestore JSONException", e);
			obj.status = 99;
			obj.message = "ClientProtocolException";
		} catch (Exception e) {
			log.debug("BillingAPI confirmRestore Exception", e);
			obj.status = 99;
			obj.message = "ClientProtocolException";
		}
		
		return obj;
	}
	/**
	 * A null array yields an empty list. A missing "productId" or "status" throws JSONException,
	 * which confirmRestore catches, so one bad element turns the whole result into status 99.
	 * Missing optional fields default to "" and 0.
	 */
	private ArrayList<RestoreProduct> getProductArray(JSONArray array) throws JSONException  {
		ArrayList<RestoreProduct> products = new ArrayList<RestoreProduct>();
		if (array != null) {
			int numTransactions = array.length();
			log.debug("getProductArray count:" + numTransactions);
			for (int i = 0; i < numTransactions; i++) {
				RestoreProduct product = new RestoreProduct();
				JSONObject jElement = array.getJSONObject(i);
				product.originalStoreOrderNo = jElement.optString("originalStoreOrderNo");
				product.purchaseState = jElement.optInt("purchaseState");
				product.productId = jElement.getString("productId");
				product.status = jElement.getInt("status");
				product.message = jElement.optString("msg");
				products.add(product);
			}
		}
		return products;
	}
}
