/*
 * Carries the state of one purchase in progress: the context, API handler, listener and purchase
 * info as public fields set at construction. It also holds the order id and confirm URL, which are
 * filled in later through setters.
 */
package jp.quatenex.common.android.billing.model;

import android.content.Context;

import jp.quatenex.common.android.billing.BillingListener;
import jp.quatenex.common.android.billing.BillingShopApiHandler;
import jp.quatenex.common.android.billing.PurchaseInfo;

public class Reservation {
	public Context context;
	public BillingShopApiHandler handler;
	public PurchaseInfo purchaseInfo;
	public BillingListener listener;

	private String nhnOrderId;      // nhn billing order id
    private String confirmUrl;      // confirm url

	public Reservation(Context context,
			BillingShopApiHandler handler,
			BillingListener listener,
			PurchaseInfo purchaseInfo) {
		this.context = context;
		this.handler = handler;
		this.purchaseInfo = purchaseInfo;
		this.listener = listener;
		// The order id starts as an empty string, while confirmUrl stays null until setConfirmUrl
		// is called.
		this.nhnOrderId = "";
	}

	public BillingListener getListener() {
		return listener;
	}

	public String getOrderId() {
		return nhnOrderId;
	}

	public void setOrderId(String orderId) {
		this.nhnOrderId = orderId;
	}

    public String getConfirmUrl() {
        return confirmUrl;
    }

    public void setConfirmUrl(String confirmUrl) {
        this.confirmUrl = confirmUrl;
    }

    /**
     * The output includes only the order id and purchase info; it leaves out the context, handler,
     * listener and confirm URL.
     */
    @Override
	public String toString() {
		return "Reservation [nhnOrderId=" + nhnOrderId + ", purchaseInfo=" + purchaseInfo
				+ "]";
	}
}
