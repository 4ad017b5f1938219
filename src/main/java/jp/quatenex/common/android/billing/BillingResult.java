package jp.quatenex.common.android.billing;

/**
 * Outcome of one purchase: success, the caller's returnParam, and the error (status 0 with the
 * success text when it succeeded).
 */
public class BillingResult {
	public final boolean result;
	public final String returnParam;
	public final BillingError error;

	/**
	 * All fields are final, so the outcome cannot change after it is handed to the listener.
	 */
	public BillingResult(boolean result, String returnParam, BillingError error) {
		this.result = result;
		this.returnParam = returnParam;
		this.error = error;
	}

	@Override
	public String toString() {
		return "BillingResult [result=" + result + ", returnParam=" + returnParam + ", error=" + error + "]";
	}
}
