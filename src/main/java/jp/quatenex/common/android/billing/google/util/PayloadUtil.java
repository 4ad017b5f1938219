/*
 * Builds and parses the developer payload string attached to a purchase. makePayload writes a JSON
 * object under fixed keys, and separatePayload reads the same keys back into a DeveloperPayload,
 * using defaults for the optional ones.
 */
package jp.quatenex.common.android.billing.google.util;

import jp.quatenex.common.android.billing.commons.BillingLog;
import jp.quatenex.common.android.billing.google.GoogleConfig;
import jp.quatenex.common.android.billing.google.model.DeveloperPayload;

import org.json.JSONException;
import org.json.JSONObject;

public class PayloadUtil {
	private static final String PAYLOAD_IAB_VERSION = "iabVer";
	private static final String PAYLOAD_API_VERSION = "ver";
	private static final String PAYLOAD_USERID = "userId";
	private static final String PAYLOAD_ORDERID = "orderId";
	private static final String PAYLOAD_URL = "url";
	private static final String PAYLOAD_CONSUME = "consume";
	private static final int PAYLOAD_VERSION = 2;
	private static BillingLog log = new BillingLog("billing_plugin_google");

	public static String makePayload(String userId, String nhnOrderId, String confirmUrl,
			String iabVersion, boolean consumable) {
		JSONObject json = new JSONObject();
		try {
			json.put(PAYLOAD_API_VERSION, PAYLOAD_VERSION);
			json.put(PAYLOAD_USERID, userId);
			json.put(PAYLOAD_ORDERID, nhnOrderId);
			json.put(PAYLOAD_URL, confirmUrl);
			json.put(PAYLOAD_IAB_VERSION, iabVersion);
			json.put(PAYLOAD_CONSUME, consumable);
		} catch (JSONException e) {
			// On failure the object is still serialized, so the caller gets the keys put before
			// the error rather than an exception.
			log.error("makePayload JSONException");
		}
		return json.toString();
	}

	/**
	 * for backward compatibility. 구버전에서 만들어진 영수증 분석 처리.
	 *
	 */
	public static DeveloperPayload separatePayload(String payload) {
		final DeveloperPayload dp = new DeveloperPayload();
		try {
			JSONObject json = new JSONObject(payload);
			dp.userId = json.getString(PAYLOAD_USERID);
			dp.nhnOrderId = json.getString(PAYLOAD_ORDERID);
			dp.confirmUrl = json.getString(PAYLOAD_URL);

			// for backward compatibility.
			dp.confirmUrl = json.getString(PAYLOAD_URL);
			// Payloads may lack iabVer and consume, so optString and optBoolean supply defaults
			// instead of throwing. userId, orderId and url are required.
			dp.iabVersion = json.optString(PAYLOAD_IAB_VERSION, String.valueOf(PAYLOAD_VERSION));
			dp.consumable = json.optBoolean(PAYLOAD_CONSUME, GoogleConfig.defaultConsumeByGetPurchases);
		} catch (JSONException e) {
			// A parse failure or a missing required key returns the DeveloperPayload with only the
			// fields set before the error.
			log.debug("payload : " + payload);
			log.error("separatePayload JSONException");
		}
		return dp;
	}
}
