/*
 * Base for billing handlers that run work through an Android Handler. It shows or hides the shared
 * progress dialog through DialogHelper and, on dispose, unregisters itself from the BillingManager
 * singleton.
 */
package jp.quatenex.common.android.billing.handler;

import android.content.Context;
import android.os.Handler;

import jp.quatenex.common.android.billing.control.BillingManager;
import jp.quatenex.common.android.billing.util.DialogHelper;

public abstract class BillingHandler extends Handler {
	public Context context;
	
	public BillingHandler(Context context) {
		super();
		this.context = context;
	}
	
	public void dispose() {
		BillingManager.getInstance().disposeHandler(this);
	}
	
	public void startProgress(Context context, String msg) {
		DialogHelper.startProgress(context, msg);
	}
	
	public void stopProgress() {
		DialogHelper.stopProgress();
	}
	
	public abstract void execute();
}
