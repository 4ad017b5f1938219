/*
 * Builds Apache HttpClient instances and POST requests with form-encoded, JSON or plain-text
 * bodies, plus an optional test-only delay. The API request classes call getHttpClient and one of
 * the getHttpPost variants, then run the request themselves.
 */
package jp.quatenex.common.android.billing.api.util;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import jp.quatenex.common.android.billing.commons.BillingLog;
import jp.quatenex.common.android.billing.commons.HttpClientHelper;
import jp.quatenex.common.android.billing.test.BillingTestConfig;

import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class HttpUtil {
	/**
	 * Milliseconds, used as both the connection timeout and the socket read timeout.
	 */
	private static final int CONNECTION_TIME_OUT = 15000;
	public static BillingLog log = new BillingLog("billing");
	
	/**
	 * Returns a new client on every call, built on a connection manager from HttpClientHelper, so
	 * callers do not share connections between requests.
	 */
	public static HttpClient getHttpClient() {
	    BasicHttpParams  bhp = new BasicHttpParams();
	    ClientConnectionManager ccm = HttpClientHelper.newMultiClientConnectionManager(bhp);
	    HttpClient  client = new DefaultHttpClient(ccm, bhp);
	    HttpParams  httpParam = client.getParams();
	    HttpConnectionParams.setConnectionTimeout(httpParam, CONNECTION_TIME_OUT);
	    HttpConnectionParams.setSoTimeout(httpParam, CONNECTION_TIME_OUT);
	    return client;
	}

	/**
	 * Returns null only when the HttpPost constructor throws. If UTF-8 form encoding fails, the
	 * error is logged and the post is returned without a body.
	 */
	public static HttpPost getHttpPost(String url, ArrayList<NameValuePair> params) {
		HttpPost post = null;
		try {
			post = new HttpPost(url);
		} catch (Exception e) {
			log.error("getHttpPost HttpPost create", e);
			return null;
		}
		post.setHeader("Content-Type","application/x-www-form-urlencoded");
		try {
			UrlEncodedFormEntity ent = new UrlEncodedFormEntity(params, "UTF-8");
			post.setEntity(ent);
		} catch (UnsupportedEncodingException e) {
			log.error("getHttpPost setEntity", e);
		}

		return post;
	}

	/**
	 * Sends the JSON text as UTF-8 bytes. As with the form variant, it returns null only when the
	 * request cannot be constructed.
	 */
	public static HttpPost getHttpPost(String url, String jsonParam) {
		HttpPost post = null;
		try {
			post = new HttpPost(url);
		} catch (Exception e) {
			log.error("getHttpPost HttpPost create", e);
			return null;
		}
		post.setHeader("Content-Type","application/json");
		post.setHeader("Accept-Charset", "UTF-8");

		try {
			post.setEntity(new  ByteArrayEntity(jsonParam.getBytes("UTF8")));
		} catch (UnsupportedEncodingException e) {
			log.error("getHttpPost setEntity", e);
		}
		
		return post;
	}

	/**
	 * Has no guard around the constructor, so a URL it cannot parse throws to the caller instead
	 * of returning null. An encoding failure leaves the post without a body.
	 */
	public static HttpPost getHttpPostTextType(String url, String text) {
		HttpPost post = new HttpPost(url);
		post.setHeader("Content-Type","text/plain");
		post.setHeader("Accept-Charset", "UTF-8");

		try {
			post.setEntity(new  ByteArrayEntity(text.getBytes("UTF8")));
		} catch (UnsupportedEncodingException e) {}
		
		return post;
	}
	
	/**
	 * Sleeps BillingTestConfig.apiDelayTime milliseconds only when useApiDelay is set. An
	 * interruption just ends the sleep early.
	 */
	public static void checkApiDelay() {
		if (BillingTestConfig.useApiDelay) {
			log.debug("checkApiDelay start");
			try {
				Thread.sleep(BillingTestConfig.apiDelayTime);
			} catch (InterruptedException e) {
			}
			log.debug("checkApiDelay end");
		}
	}
}
