/*
 * Sends a batch of purchase-failure records as one JSON text body to the given URL. It returns
 * true only when the reply holds a "status" equal to SUCCESS (0). There are no retries. A missing
 * body, an unresolved host, an I/O error, bad JSON or any other exception is only logged, and the
 * method returns false.
 */
package jp.quatenex.common.android.billing.api.request;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.List;

import jp.quatenex.common.android.billing.BillingError;
import jp.quatenex.common.android.billing.api.util.HttpUtil;
import jp.quatenex.common.android.billing.api.util.ParameterUtil;
import jp.quatenex.common.android.billing.commons.BillingLog;
import jp.quatenex.common.android.billing.log.PurchaseFailInfo;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class ErrorLogAPIImpl {
	public static BillingLog log = new BillingLog("billing");
	
	
	public ErrorLogAPIImpl() {
	}
	
	public boolean sendFailLog(String url, String packageName, List<PurchaseFailInfo> failLogList) {
		log.debug("sendFailLog url : " + url);
		
		boolean isSuccess = false;
		
		// make post data
		HttpClient httpClient = HttpUtil.getHttpClient();
		
		JSONObject logInfoJson = ParameterUtil.makeErrorLogJSonParam(packageName, failLogList);
		// Sends the JSON as plain text rather than as form fields.
		HttpPost httpPost = HttpUtil.getHttpPostTextType(url,logInfoJson.toString());
		
		//execute
		try{
			// get response
			HttpResponse resPost = httpClient.execute(httpPost);
			HttpEntity resEntity = resPost.getEntity();

			if(resEntity != null) {
				// HttpEntity -> String으로 변환
				String response = EntityUtils.toString(resEntity);
				log.debug("sendFailLog response:" + response);
				
				JSONObject resultJson = new JSONObject(response);
				// A reply without "status" throws JSONException, which is caught by the last catch
				// and yields false.
				int status = resultJson.getInt("status");
				if(status == BillingError.SUCCESS){
					isSuccess = true;
				}
				
			}else{
				log.debug("sendFailLog response null");
			}			
		}catch(UnknownHostException e){
			log.debug("ErrorLogAPIImpl UnknownHostException", e);
		}catch (ClientProtocolException e){
			log.debug("ErrorLogAPIImpl ClientProtocolException", e);
		}catch (IOException e){
			log.debug("ErrorLogAPIImpl IOException", e);
		}catch (Exception e) {
			log.debug("ErrorLogAPIImpl Exception", e);
		}
		
		return isSuccess;
	}
}
