/*
 * Runs a purchase reservation on a background thread and passes the outcome to
 * BillingManager.onCompleteReserve on the UI thread. The reservation itself comes from the handler
 * stored on the Reservation, unless a test flag substitutes a fixed result.
 */
package jp.quatenex.common.android.billing.api.task;

import android.os.AsyncTask;

import jp.quatenex.common.android.billing.BillingShopApiHandler;
import jp.quatenex.common.android.billing.ReservationResult;
import jp.quatenex.common.android.billing.commons.BillingLog;
import jp.quatenex.common.android.billing.control.BillingManager;
import jp.quatenex.common.android.billing.model.Reservation;
import jp.quatenex.common.android.billing.test.BillingTestConfig;
import jp.quatenex.common.android.billing.util.DummyUtil;

public class ReserveAsynTask extends AsyncTask<Void, Void, ReservationResult > {
	public static BillingLog log = new BillingLog("billing");
	Reservation reservation;
	int retryCount;

	public ReserveAsynTask(Reservation reservation) {
		this.reservation = reservation;
	}

	@Override
	protected ReservationResult doInBackground(Void... params) {
		ReservationResult result;
		// In test mode the handler is bypassed: the result has status 0, a generated test order id
		// and an empty confirmUrl.
		if (BillingTestConfig.skipReservation) {
			result = new ReservationResult();
			result.status = 0;
			result.nhnOrderId = DummyUtil.makeTestOrderId();
			result.confirmUrl = "";
		} else {
			BillingShopApiHandler handler = reservation.handler;
			// With no handler, a default-constructed ReservationResult is returned and no
			// reservation request is made.
			if (handler != null) {
				result = handler.reservePurchase(reservation.purchaseInfo);
			} else {
				result = new ReservationResult();
			}
		}
		return result;
	}
	
    @Override
    protected void onPostExecute(ReservationResult result) {
    	// Guarantees onCompleteReserve always receives a non-null result.
    	if (result == null) {
    		result = new ReservationResult();
    	}
    	BillingManager mgr = BillingManager.getInstance();
    	mgr.onCompleteReserve(reservation, result);
    	
        super.onPostExecute(result);
    }
}
