/*
 * Runs a purchase restore for the PG named in a RestoreRequest. execute posts work that takes that
 * PG's RestoreAction, optionally shows a localized progress dialog and starts the restore. Both
 * the missing-action path and the action's callback end in onFinish, which stops the progress,
 * reports to the listener and disposes the handler.
 */
package jp.quatenex.common.android.billing.handler;

import android.content.Context;

import jp.quatenex.common.android.billing.BillingError;
import jp.quatenex.common.android.billing.commons.BillingLog;
import jp.quatenex.common.android.billing.commons.LocaleFlag;
import jp.quatenex.common.android.billing.control.BillingManagerPlugin;
import jp.quatenex.common.android.billing.language.Messages;
import jp.quatenex.common.android.billing.language.MessagesFactory;
import jp.quatenex.common.android.billing.restore.RestoreAction;
import jp.quatenex.common.android.billing.restore.model.RestoreListener;
import jp.quatenex.common.android.billing.restore.model.RestoreRequest;
import jp.quatenex.common.android.billing.restore.model.RestoreResult;

public class RestoreHandler extends BillingHandler {
	RestoreListener listener;
	RestoreRequest restoreRequest;
	public static BillingLog log = new BillingLog("billing");

	public RestoreHandler(Context context, RestoreListener listener, RestoreRequest restoreRequest) {
		super(context);
		this.listener = listener;
		this.restoreRequest = restoreRequest;
	}

	public void execute() {
		// Handler's no-argument constructor binds to the creating thread's Looper. The posted body
		// therefore runs later on that thread, not inside execute.
		post(new Runnable() {

			@Override
			public void run() {

				BillingManagerPlugin plugin = restoreRequest.pg.getPlugin();
				RestoreAction restoreAction = plugin.getRestoreAction();
				if(restoreAction == null) {
					log.debug("restoreAction null");
					BillingError error = new BillingError(BillingError.STEP_PREPARE, BillingError.STATUS_PREPARE_INVALID, restoreRequest.pg + " restoreAction error");
					onFinish(new RestoreResult(error));
				}else{
					if(restoreRequest.progress) {
						Messages message = MessagesFactory.getMessages(LocaleFlag.getInstance(restoreRequest.locale));
						startProgress(context, message.getRestoreProgress());
					}else{
						log.debug("progress not use");
					}
					restoreAction.restorePurchase(context, new BillingRestoreListener(), restoreRequest);
				}

			}
		});
	}

	public class BillingRestoreListener implements RestoreAction.RestoreActionListener {

		@Override
		public void onFinishRestore(RestoreResult result) {
			onFinish(result);
		}

	}

	private void onFinish(RestoreResult result) {
		log.debug("RestoreHandler onFinishRestore ");
		// This runs even when no progress dialog was started, because the request had progress
		// turned off.
		stopProgress();
		// A null result from the action is replaced with an unexpected-error result, so the
		// listener never receives null.
		if(result == null) {
			BillingError error = new BillingError(
					BillingError.STEP_UNKNOWN, 
					BillingError.STATUS_UNEXPECTED, 
					"RestoreResult_null");
			result = new RestoreResult(error);
		}
		listener.onRestoreResult(result);
		// Disposal comes after the listener call, so the handler stays registered while the
		// listener runs.
		dispose();
	}

}
