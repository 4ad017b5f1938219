/*
 * Built only through its two constructors, so result always matches the contents: success holds
 * the server's products, the returnParam and a BillingError built from 0, 0.
 */
package jp.quatenex.common.android.billing.restore.model;

import java.util.ArrayList;
import java.util.List;

import jp.quatenex.common.android.billing.BillingError;

/**
 * Outcome of one restore: the restored products, or the error that stopped it.
 */
public class RestoreResult {
	public final boolean result;
	public final List<RestoreProduct> products;
	public final String returnParam;
	public final BillingError error;

	public RestoreResult(List<RestoreProduct> products, String returnParam) {
		this.result = true;
		this.products = products;
		this.returnParam = returnParam;
		this.error = new BillingError(0, 0);
	}

	public RestoreResult(BillingError error) {
		this.result = false;
		// Failure still gives an empty list, not null, so callers can iterate products without
		// checking result first.
		this.products = new ArrayList<RestoreProduct>();
		this.returnParam = "";
		this.error = error;
	}

	@Override
	public String toString() {
		return "RestoreResult [result=" + result + ", products=" + products + ", returnParam=" + returnParam
				+ ", error=" + error + "]";
	}
}
