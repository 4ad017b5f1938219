package jp.quatenex.common.android.billing;

import java.util.Map;

/**
 * Shop server's answer to a reservation. It starts as a failure (STATUS_UNEXPECTED) until an
 * answer sets status 0.
 */
public class ReservationResult {
	/**
	 * Stays STATUS_UNEXPECTED unless an answer is read, so a result that was never filled counts
	 * as a failure.
	 */
	public int status = BillingError.STATUS_UNEXPECTED;
	public String message = "";
	public String errorCode = "";
	/**
	 * These strings default to empty rather than null. extras stays null until something sets it.
	 */
	public String nhnOrderId = "";
	public String confirmUrl = "";
	public Map<String, String> extras;

	public boolean isSucceed() {
		return status == BillingError.SUCCESS;
	}

	@Override
	public String toString() {
		return "ReservationResult [status=" + status + ", message=" + message + ", errorCode=" + errorCode
				+ ", nhnOrderId=" + nhnOrderId + ", confirmUrl=" + confirmUrl + ", extras=" + extras + "]";
	}
}
