/*
 * Base class for the plugins that BillingManager picks by PG value: init stores the manager and
 * context, and the manager then calls the purchase-start, reserve, confirm and result hooks for
 * the active purchase. Only onPurchaseStart and onCompleteReserve must be implemented; the other
 * hooks do nothing, and getRestoreAction returns null unless overridden.
 */
package jp.quatenex.common.android.billing.control;

import android.app.Activity;
import android.content.Context;

import jp.quatenex.common.android.billing.BillingError;
import jp.quatenex.common.android.billing.ReservationResult;
import jp.quatenex.common.android.billing.model.ConfirmInfo;
import jp.quatenex.common.android.billing.model.ConfirmResult;
import jp.quatenex.common.android.billing.model.Reservation;
import jp.quatenex.common.android.billing.restore.RestoreAction;

public abstract class BillingManagerPlugin {
    
    protected BillingManager mManager;
    protected Context mContext;
    
    /**
     * Returns true here; BillingManager only logs the result.
     */
    public boolean init(BillingManager mgr, Context context) {
        mManager = mgr;
        mContext = context;
        return true;
    }
    
    /**
     * Null until init has run.
     */
    public Context getContext() {
        return mContext;
    }
    
    public abstract void onPurchaseStart(Activity act, Reservation reservation);

    public void onDestroyContext() {
    }
    
    public abstract void onCompleteReserve(Reservation reser, ReservationResult result);

    public void onCompleteConfirm(ConfirmInfo ci, ConfirmResult result) {
    }
    
    public void onSuccessResult(String orderId, String returnParam) {
    }
    
    public void onFailResult(BillingError error) {
    }
    
    public RestoreAction getRestoreAction() {
        return null;
    }
}
