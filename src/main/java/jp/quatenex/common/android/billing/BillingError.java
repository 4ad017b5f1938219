/*
 * Describes one billing failure as a single status number plus a map of text reasons. The number
 * packs a step and a two-digit status, and the STATUS_CODE constants list some packed results. For
 * example, STEP_RESERVE 2 and STATUS_RESERVE_REJECT 2 give 202, and STEP_UNKNOWN 5 and
 * STATUS_CONSUME_FAIL 23 give 523.
 */
package jp.quatenex.common.android.billing;

import java.util.HashMap;
import java.util.Map;

public class BillingError {
	
	// before purchase
	public static final int STEP_PREPARE	= 1;
	public static final int STATUS_PREPARE_INVALID		 = 1;
	public static final int STATUS_PREPARE_PROGRESS	 	= 2;
	
	// purchase reservation task
	public static final int STEP_RESERVE 				= 2;		
	public static final int STATUS_RESERVE_FAIL			= 1;
	public static final int STATUS_RESERVE_REJECT		= 2;
	


	// purchase task
	public static final int STEP_PURCHASE 			= 3;
	public static final int STATUS_PURCHASE_FAIL	 	= 1;
	public static final int STATUS_PURCHASE_CANCEL		= 2;
	
	// other error in purchase
	public static final int STATUS_MARKET_UNUSABLE	 	= 21;
	
	// confirm
	public static final int STEP_CONFIRM		= 4;
	public static final int STATUS_CONFIRM_FAIL 			= 1;
	public static final int STATUS_CONFIRM_LATER 			= 2;
	public static final int STATUS_CONFIRM_FAIL_DATA		= 22;
	
	public static final int STATUS_CONSUME_FAIL 			= 23;
	
	/**
	 * Shares the value 3 with STEP_PURCHASE, so STATUS_RESTORE_FAIL packs to 301, the same number
	 * as STATUS_PURCHASE_FAIL.
	 */
	public static final int STEP_RESTORE = 3;
	public static final int STATUS_RESTORE_FAIL = 1;
	
	public static final int STEP_UNKNOWN = 5;
	public static final int STATUS_UNEXPECTED		= 99;
	
	public static final int SUCCESS = 0;
	public static final int STATUS_CODE_RESERVATION_REJECT = 202;
	public static final int STATUS_CODE_PURCHASE_CANCEL = 302;
	
	public static final int STATUS_CODE_CONFIRM_FAIL = 401;
	public static final int STATUS_CODE_CONFIRM_HOLD = 402;
	
	public static final int STATUS_CODE_CONSUME_FAIL = 523;
	
	public static final int STATUS_NETWORK = 91;
	public static final int STATUS_SERVER = 92;
	public static final int STATUS_AUTH = 93;
	
	/**
	 * Starts at SUCCESS, but every constructor overwrites it through setStatusCode.
	 */
	public int status = SUCCESS;
	public String statusMessage;
	public final Map<String, String> reasonMap;
	
	public BillingError(int step, int status) {
		statusMessage = "";
		reasonMap = new HashMap<String, String>();
		setStatusCode(step, status);		
	}
	
	/**
	 * Stores the reason under the packed status as text. For example, step 4 with status 1 files
	 * the reason under the key "401".
	 */
	public BillingError(int step, int status, String reason) {
		statusMessage = "";
		reasonMap = new HashMap<String, String>();
		setStatusCode(step, status);
		addReason("" + this.status, reason);
	}
	
	public BillingError(int step, int status, String key, String value) {
		statusMessage = "";
		reasonMap = new HashMap<String, String>();
		setStatusCode(step, status);
		addReason(key, value);		
	}
	
	public void addReason(String key, String value){
		reasonMap.put(key, value);
	}
	
	// status code is the step followed by the two-digit status
	public void setStatusCode(int step, int status){
		// Example: step 3, status 2 formats to "302" and parses to 302. A status over 99 is not
		// cut down, so step 1 with status 123 gives 1123. A negative status such as -5 gives
		// "1-5", which fails to parse and falls back to 599.
		try{
			this.status = Integer.valueOf(String.format("%d%02d", step, status));
		}catch (Exception e) {
			this.status = Integer.valueOf(String.format("%d%02d", STEP_UNKNOWN, STATUS_UNEXPECTED));
		}
	}
	
	public int getStep(){
		// Integer division drops the two status digits, so 402 gives step 4. SUCCESS (0) gives
		// step 0.
		return status / 100;
	}

	@Override
	public String toString() {
		return "BillingError [status=" + status + ", statusMessage="
				+ statusMessage + ", reasonMap=" + reasonMap + "]";
	}
	
}
