/*
 * Builds request parameters for purchase reservation, purchase confirmation, restore confirmation
 * and failure logging, either as form name/value pairs or as JSON. Every builder sends the fixed
 * app store code "GOOGLE" and logs what it built at debug level. The test configuration can add
 * extra confirmation fields. Restore receipts and signatures are joined into comma-separated
 * strings by makeListToString. Failure records become a JSON array with optional nested extras.
 */
package jp.quatenex.common.android.billing.api.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import jp.quatenex.common.android.billing.PurchaseInfo;
import jp.quatenex.common.android.billing.commons.BillingLog;
import jp.quatenex.common.android.billing.commons.LanguageTagBuilder;
import jp.quatenex.common.android.billing.commons.StringUtils;
import jp.quatenex.common.android.billing.log.PurchaseFailInfo;
import jp.quatenex.common.android.billing.model.ConfirmInfo;
import jp.quatenex.common.android.billing.restore.model.RestoreReceipt;
import jp.quatenex.common.android.billing.test.BillingTestConfig;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParameterUtil {
	public static BillingLog log = new BillingLog("billing");
	/**
	 * Field names shared by the list and JSON reservation builders, so both formats send the same
	 * keys.
	 */
	private static final String RESERVE_USER_HASH = "userHash";
	private static final String RESERVE_PRODUCT_ID = "productId";
	private static final String RESERVE_APPSTORE_CODE = "appStoreCode";
	private static final String RESERVE_LANGUAGE = "language";
	private static final String RESERVE_APPSTORE_LOCATION = "location";
	private static final String RESERVE_PG_CODE = "pgCode";
	private static final String RESERVE_RETURN_PARAM = "returnParam";
	private static final String RESERVE_RECEIVER = "receiverUserHash";
	private static final String RESERVE_REDIRECT_URL = "redirectUrl";

	@Deprecated
	public static ArrayList<NameValuePair> makeReservationListParam(PurchaseInfo purchaseInfo) {
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair(RESERVE_USER_HASH, purchaseInfo.userHash));
		params.add(new BasicNameValuePair(RESERVE_PRODUCT_ID, purchaseInfo.productId));
		params.add(new BasicNameValuePair(RESERVE_APPSTORE_CODE, "GOOGLE"));
		params.add(new BasicNameValuePair(RESERVE_APPSTORE_LOCATION, purchaseInfo.appstoreLocation));
		params.add(new BasicNameValuePair(RESERVE_PG_CODE, purchaseInfo.pg.toString()));
		params.add(new BasicNameValuePair(RESERVE_LANGUAGE, LanguageTagBuilder.build(purchaseInfo.locale)));
		if (purchaseInfo.returnParam.length() > 0) {params.add(new BasicNameValuePair(RESERVE_RETURN_PARAM, purchaseInfo.returnParam));}
		if (purchaseInfo.receiverUser.length() > 0) {params.add(new BasicNameValuePair(RESERVE_RECEIVER, purchaseInfo.receiverUser));}
		if (purchaseInfo.redirectUrl.length() > 0) {params.add(new BasicNameValuePair(RESERVE_REDIRECT_URL, purchaseInfo.redirectUrl));}
		setAddtionalListParam(params, purchaseInfo.apiParam);
		log.debug("makeReservationListParam : " + params);
		return params;
	}
	
	@Deprecated
	public static JSONObject makeReservationJSonParam(PurchaseInfo purchaseInfo) {
		JSONObject json = new JSONObject();
		try {
			json.put(RESERVE_USER_HASH, purchaseInfo.userHash);
			json.put(RESERVE_PRODUCT_ID, purchaseInfo.productId);
			json.put(RESERVE_APPSTORE_CODE, "GOOGLE");
			json.put(RESERVE_APPSTORE_LOCATION, purchaseInfo.appstoreLocation);
			json.put(RESERVE_PG_CODE, purchaseInfo.pg.toString());
			json.put(RESERVE_LANGUAGE, LanguageTagBuilder.build(purchaseInfo.locale));
			if (purchaseInfo.returnParam.length() > 0) {json.put(RESERVE_RETURN_PARAM, purchaseInfo.returnParam);}
			if (purchaseInfo.receiverUser.length() > 0) {json.put(RESERVE_RECEIVER, purchaseInfo.receiverUser);}
			if (purchaseInfo.redirectUrl.length() > 0) {json.put(RESERVE_REDIRECT_URL, purchaseInfo.redirectUrl);}
			for (String key : purchaseInfo.apiParam.keySet()) {
				json.put(key, purchaseInfo.apiParam.get(key));
			}
		} catch (JSONException e) {
		}
		log.debug("makeReservationJSonParam : " + json.toString());
		return json;
	}
	
	/**
	 * The userHash field carries ci.userId and receipt carries ci.signedData. The ignoreReceipt
	 * and seller fields are added only when the test configuration sets them.
	 */
	public static ArrayList<NameValuePair> makePurchaseConfirmListParam(ConfirmInfo ci) {
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("userHash", ci.userId));
		params.add(new BasicNameValuePair("appStoreCode", "GOOGLE"));
		params.add(new BasicNameValuePair("receipt", ci.signedData));
		params.add(new BasicNameValuePair("signature", ci.signature));
		params.add(new BasicNameValuePair("pgCode", ci.pg.toString()));
		params.add(new BasicNameValuePair("iabVersion", ci.iabVersion));
		if (BillingTestConfig.virtualPurchase) {
			params.add(new BasicNameValuePair("ignoreReceipt", "true"));
		}
		if (StringUtils.isNotEmpty(BillingTestConfig.seller)) {
			params.add(new BasicNameValuePair("seller", BillingTestConfig.seller));
		}
		
		log.debug("makeConfirmListParam param : " + params);
		return params;
	}

	/**
	 * Appends one pair per map entry, in the map's own iteration order.
	 */
	private static void setAddtionalListParam(ArrayList<NameValuePair> params, Map<String, String> apiParam) {
		for (String key : apiParam.keySet()) {
			params.add(new BasicNameValuePair(key, apiParam.get(key)));
		}
	}
	
	/**
	 * Receipts are URL-encoded element by element before joining, and signatures are not; the form
	 * entity then encodes the whole value again. For example, receipts ["a b", "c"] become "a+b,c"
	 * before form encoding.
	 */
	public static ArrayList<NameValuePair> makeRestoreConfirmListParam(RestoreReceipt restoreReceipt) {
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("appStoreCode", "GOOGLE"));

		params.add(new BasicNameValuePair(
				"receipts", makeListToString(restoreReceipt.receipts, true)));
		params.add(new BasicNameValuePair(
				"signatures", makeListToString(restoreReceipt.signatures, false)));
		
		params.add(new BasicNameValuePair("iabVersion", restoreReceipt.iabVersion));
		
		log.debug("makeRestoreConfirmListParam param : " + params);
		return params;
	}
	
    /**
     * Joins the elements with commas and returns "" for an empty list. A comma is added only once
     * the string is non-empty, so ["", "x"] gives "x". If URL-encoding fails, that element is
     * dropped.
     */
    private static String makeListToString(List<String> list, boolean urlEncode) {
        String listString = "";
        for (String string : list) {
            if (StringUtils.isNotEmpty(listString)) {
                listString += ",";
            }
            if (urlEncode) {
                try {
					listString += URLEncoder.encode(string, "UTF-8");
				} catch (UnsupportedEncodingException e) {
				}
            } else {
                listString += string;
            }
        }
        return listString;
    }
    
    /**
     * On a JSONException the error is logged and the object is returned without any keys that were
     * not yet added.
     */
    public static JSONObject makeErrorLogJSonParam(String packageName, List<PurchaseFailInfo> failInfoList) {
        JSONObject json = new JSONObject();
        try {
            json.put("bundleId", packageName);
            json.put("appStoreCode", "GOOGLE");
            json.put("purchaseLogs", makeFailInfoToJson(failInfoList));
        } catch (JSONException e) {
            log.error("makeErrorLogJSonParam", e);
        }
        log.debug("makeErrorLogJSonParam : " + json.toString());
        return json;
    }
    
    /**
     * Builds one object per failure record and adds "extras" as a nested object only when the map
     * is non-empty. Any exception ends the loop, and the array keeps the records added before it.
     */
    private static JSONArray makeFailInfoToJson(List<PurchaseFailInfo> failInfoList) {
    	JSONArray jsonArray = new JSONArray();
    	try {
    		for (PurchaseFailInfo info : failInfoList) {
    			JSONObject json = new JSONObject();
    			json.put("userHash", info.userHash);
    			json.put("orderId", info.orderId);
    			json.put("receipt", info.receipt);
    			json.put("productId", info.productId);
    			json.put("issueTime", info.issueTime);
    			json.put("statusCode", info.statusCode);
    			json.put("statusMsg", info.statusMsg);
    			json.put("confirmUrl", info.confirmUrl);
    			json.put("pgCode", info.pgCode);
    			json.put("iabVersion", info.iabVersion);

    			if (info.extras != null && info.extras.size() > 0) {
    				json.put("extras", new JSONObject(info.extras));
    			}
    			jsonArray.put(json);
    		}
    	} catch (Exception e) {
    		log.error("makeFailInfoToJson", e);
    	}
    	return jsonArray;
    }
    
    /**
     * Turns each map entry into its own single-key object, so {a=1, b=2} becomes
     * [{"a":"1"},{"b":"2"}] in the map's iteration order.
     */
    private static JSONArray makeExtraInfoToJSon(Map<String, String> extras) {
    	JSONArray jsonArray = new JSONArray();
    	
    	try {
    		for (String key : extras.keySet()) {
    			JSONObject json = new JSONObject();
    			json.put(key, extras.get(key));
    			jsonArray.put(json);
    		}
    	} catch (Exception e) {
    		log.error("makeExtraInfoToJSon", e);
    	}
    	return jsonArray;
    }
}
