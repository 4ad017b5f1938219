/*
 * Confirms restored purchases on a background thread, then reports the outcome to the
 * RestoreAction on the UI thread. The confirm URL comes from the action's restore request, and the
 * receipt is passed straight to RestoreConfirmAPIImpl. A successful result delivers its products
 * and returnParam to onSuccess. Any other result goes to onFail with its status, error code and
 * message.
 */
package jp.quatenex.common.android.billing.api.task;

import android.os.AsyncTask;

import jp.quatenex.common.android.billing.api.request.RestoreConfirmAPI;
import jp.quatenex.common.android.billing.api.request.RestoreConfirmAPIImpl;
import jp.quatenex.common.android.billing.api.result.RestoreConfirmResult;
import jp.quatenex.common.android.billing.commons.BillingLog;
import jp.quatenex.common.android.billing.restore.RestoreAction;
import jp.quatenex.common.android.billing.restore.model.RestoreReceipt;

public class RestoreAsynTask extends AsyncTask<Void, Void, RestoreConfirmResult > {
	public static BillingLog log = new BillingLog("billing");
	protected RestoreAction restore;
	protected RestoreReceipt receipt;
	
	public RestoreAsynTask(RestoreAction restore, RestoreReceipt receipt) {
		this.restore = restore;
		this.receipt = receipt;
	}

	@Override
	protected RestoreConfirmResult doInBackground(Void... params) {
		RestoreConfirmAPI api = new RestoreConfirmAPIImpl();
		RestoreConfirmResult result = api.confirmRestore(restore.restoreRequest.restoreConfirmUrl, receipt);
		return result;
	}

    @Override
    protected void onPostExecute(RestoreConfirmResult result) {
    	// Replaces a null result with status 99 and a message, which then goes through the same
    	// isSucceed check as a real result.
    	if (result == null) {
    		result = new RestoreConfirmResult();
    		result.status = 99;
    		result.message = "RestoreConfirmResult null";
    	}
    	
		if (result.isSucceed()) {
			restore.onSuccess(result.products, result.returnParam);
		} else {
			// 4: failure reported by the confirm step
			restore.onFail(
					4,
					result.status, result.errorCode, result.message);
		}
    	
        super.onPostExecute(result);
    }
}
