package jp.quatenex.common.android.billing.api.result;

import java.util.ArrayList;
import java.util.List;

import jp.quatenex.common.android.billing.BillingError;
import jp.quatenex.common.android.billing.restore.model.RestoreProduct;

/**
 * Shop server's answer to a restore confirm. It starts as a failure (STATUS_UNEXPECTED) with no
 * products.
 */
public class RestoreConfirmResult {
	/**
	 * Stays STATUS_UNEXPECTED unless an answer sets it, so an unread result is a failure.
	 */
	public int status = BillingError.STATUS_UNEXPECTED;
	public String message = "";
	public String errorCode = "";
	public String returnParam = "";
	public String level = "";
	public boolean retry = false;
	/**
	 * Never null at construction, so even a failed result can be iterated as an empty list.
	 */
	public List<RestoreProduct> products = new ArrayList<RestoreProduct>();

	public boolean isSucceed() {
		return status == BillingError.SUCCESS;
	}
}
