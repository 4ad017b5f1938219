/*
 * Runs purchase confirmation off the UI thread and repeats it while the returned result asks for a
 * retry. The final result goes to BillingManager.onCompleteConfirm on the UI thread. Input that
 * lacks signature data is rejected before any request is made.
 */
package jp.quatenex.common.android.billing.api.task;

import android.os.AsyncTask;

import jp.quatenex.common.android.billing.api.request.ConfirmAPIImpl;
import jp.quatenex.common.android.billing.commons.StringUtils;
import jp.quatenex.common.android.billing.control.BillingManager;
import jp.quatenex.common.android.billing.model.ConfirmInfo;
import jp.quatenex.common.android.billing.model.ConfirmResult;

public class ConfirmAsyncTask extends AsyncTask<Void, Void, ConfirmResult> {
	ConfirmInfo ci;
	
	/**
	 * Milliseconds to wait before each repeat, so there are at most three repeats. For example, if
	 * the first two results set retry and the third does not, the task waits 1000 ms and then 1500
	 * ms and returns the third result.
	 */
	private static final long[] RETRY_INTERVAL = new long[]{1000, 1500, 2000};
	
	public ConfirmAsyncTask(ConfirmInfo ci) {
		this.ci = ci;
	}
	
	@Override
	protected ConfirmResult doInBackground(Void... params) {
		// Without both values the request cannot be built, so a status-99 result is returned and
		// the network is never touched.
		if (StringUtils.isEmpty(ci.signature) || StringUtils.isEmpty(ci.signedData)) {
			ConfirmResult dummy = new ConfirmResult(ci.nhnOrderId);
			dummy.status = 99;
			dummy.message = "signature_signedData_Error";
			return dummy;
		} else {
			ConfirmResult result = new ConfirmAPIImpl().confirmPurchase(ci);
			for (long retryTime : RETRY_INTERVAL) {
				if (result.retry == false) {
					break;
				}
				// An interruption only cuts the wait short; the next attempt still runs.
				try {
					Thread.sleep(retryTime);
				} catch (InterruptedException e) {
				}
				
				result = new ConfirmAPIImpl().confirmPurchase(ci);
			}
			return result;
		}
	}

    @Override
    protected void onPostExecute(ConfirmResult result) {
    	// Guarantees onCompleteConfirm always gets a non-null result tied to the same order id.
    	if (result == null) {
    		result = new ConfirmResult(ci.nhnOrderId);
    	}
    	
    	BillingManager mgr = BillingManager.getInstance();
    	mgr.onCompleteConfirm(ci, result);
        super.onPostExecute(result);
    }

}
