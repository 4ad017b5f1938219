package jp.quatenex.common.android.billing.model;

import jp.quatenex.common.android.billing.BillingError;

/**
 * Shop server's answer to a confirm, for one order. It starts as a failure (STATUS_UNEXPECTED)
 * until an answer sets status 0.
 */
public class ConfirmResult {
	public String orderId;
	/**
	 * Stays STATUS_UNEXPECTED unless an answer sets it, so an unfilled result counts as failed.
	 */
	public int status = BillingError.STATUS_UNEXPECTED;
	public String message = "";
	public String errorCode = "";
	public String returnParam = "";
	public String level = "";
	public boolean retry = false;

	/**
	 * The orderId ties the answer to its order even when the server sends nothing back.
	 */
	public ConfirmResult(String orderId) {
		this.orderId = orderId;
	}

	public boolean isSucceed() {
		return status == BillingError.SUCCESS;
	}

	@Override
	public String toString() {
		return "ConfirmResult [orderId=" + orderId + ", status=" + status + ", message=" + message
				+ ", errorCode=" + errorCode + ", returnParam=" + returnParam + ", retry=" + retry + "]";
	}
}
