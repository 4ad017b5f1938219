/*
 * Sends a list of purchase-failure records to a logging URL on a background thread, tagged with
 * the app's package name. ErrorLogAPIImpl does the sending; onPostExecute adds nothing beyond the
 * base class.
 */
package jp.quatenex.common.android.billing.api.task;

import android.content.Context;
import android.os.AsyncTask;

import java.util.List;

import jp.quatenex.common.android.billing.api.request.ErrorLogAPIImpl;
import jp.quatenex.common.android.billing.commons.BillingLog;
import jp.quatenex.common.android.billing.log.PurchaseFailInfo;

public class LoggingAsynTask extends AsyncTask<Void, Void, Void > {
	public static BillingLog log = new BillingLog("billing");
	List<PurchaseFailInfo> failInfoList;
	Context context;
	String logUrl;
	
	public LoggingAsynTask(Context context, String logUrl, List<PurchaseFailInfo> failInfoList) {
		this.context = context;
		this.logUrl = logUrl;
		this.failInfoList = failInfoList;
	}

	@Override
	protected Void doInBackground(Void... params) {
		ErrorLogAPIImpl api = new ErrorLogAPIImpl();
		// A null or empty list sends no request at all.
		if (failInfoList != null && failInfoList.size() > 0) {
			api.sendFailLog(logUrl, context.getPackageName(), failInfoList);
		}
		return null;
	}
	
    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
    }
}
