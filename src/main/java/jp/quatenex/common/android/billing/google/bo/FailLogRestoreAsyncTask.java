/*
 * Background pass that retries purchase steps left unfinished in the table kept by
 * BillingDBHelper. Rows at step 3 are sent to the confirm API, and rows at step 4 are consumed
 * through the plugin. A row is deleted when its step succeeds, when the purchase is not
 * consumable, when its step is unknown, or when a failed retry finds it older than
 * GoogleConfig.logDeleteTime. Other failures send a fail log through BillingManager and keep the
 * row for the next pass. An empty table stops the FailLogRestoreManager schedule.
 */
package jp.quatenex.common.android.billing.google.bo;

import android.content.Context;
import android.os.AsyncTask;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import jp.quatenex.common.android.billing.api.request.ConfirmAPIImpl;
import jp.quatenex.common.android.billing.commons.BillingLog;
import jp.quatenex.common.android.billing.control.BillingManager;
import jp.quatenex.common.android.billing.google.BillingManagerGooglePlugin;
import jp.quatenex.common.android.billing.google.GoogleConfig;
import jp.quatenex.common.android.billing.google.db.BillingDBHelper;
import jp.quatenex.common.android.billing.google.iab3.IabResult;
import jp.quatenex.common.android.billing.google.model.ConfirmInfoGoogleV3;
import jp.quatenex.common.android.billing.google.model.PurchaseDbData;
import jp.quatenex.common.android.billing.log.PurchaseFailInfo;
import jp.quatenex.common.android.billing.model.ConfirmResult;

public class FailLogRestoreAsyncTask extends AsyncTask<Void, Void, Boolean>{
	
	private static BillingLog log = new BillingLog("billing_plugin_google");
	
	BillingManagerGooglePlugin plugin = null;
	private BillingDBHelper dbHelper = null;
	
	/**
	 * The helper is built only when the plugin has a context. Otherwise dbHelper stays null and
	 * doInBackground returns false without touching the database.
	 */
	public FailLogRestoreAsyncTask(BillingManagerGooglePlugin plugin) {
		this.plugin = plugin;
		Context context = plugin.getContext();
		
		if(context != null) {
			dbHelper = new BillingDBHelper(context);
		}
	}

	@Override
	protected Boolean doInBackground(Void... arg0) {
		
		log.debug("FailRestoreAsyncTask start ");
		
		if(dbHelper == null) {
			log.debug("FailRestoreAsyncTask dbHelper is null ");
			return false;
		}
		
		// selectAll returns an empty list when its query fails, so a database error also takes the
		// stop branch below.
		ArrayList<PurchaseDbData> failList = dbHelper.selectAll();
		if(failList == null || failList.size() == 0) {
			log.debug("FailedData size 0. stop FailLogRestoreManager");
			FailLogRestoreManager.stop();
			return true;
		}
		
		log.debug("FailedData cnt " + failList.size());

		for(PurchaseDbData data : failList) {
			
			ConfirmInfoGoogleV3 ci = data.ci;
			log.debug("restore Failed Data " + ci.productId);
			
			// Cancellation is checked before each row. Rows not yet reached stay stored for a
			// later run.
			if(isCancelled()) {
				log.debug("FailRestoreAsyncTask canceled");
				break;
			}
			
			// 3: waiting for confirm, 4: waiting for consume
			switch(data.purchaseStep) {
			case 3:
				confirm(data);
				break;
			case 4:
				consume(data);
				break;
			// Any step other than 3 or 4 has no handler, so its row is removed rather than retried
			// on every pass.
			default:
				// should not enter here! delete the data
				log.debug("unknown step. delete db data " + data);
				dbHelper.deleteByOrderId(ci.nhnOrderId);
				break;
			}
		}// for
		
		log.debug("FailRestoreAsyncTask end");
		
		return true;
	}// doInBackground
	
	private void confirm(PurchaseDbData data) {
		
		ConfirmInfoGoogleV3 ci = data.ci;

		if(isCancelled()) {
			log.debug("FailRestoreAsyncTask canceled");
			return;
		}
		
		ConfirmAPIImpl confirmAPIImpl = new ConfirmAPIImpl();
		ConfirmResult confirmResult = confirmAPIImpl.confirmPurchase(ci);
		
		log.debug("FailRestoreAsyncTask confirm " + confirmResult);
		
		// A consumable purchase is first moved to step 4, then consumed. If consume fails or the
		// task is cancelled, the next pass resumes at consume instead of confirming again.
		if(confirmResult.isSucceed()) {
			
			if(ci.consumable) {
				dbHelper.insertOrUpdate(new PurchaseDbData(ci, 4, data.time));
				
				consume(data);
			} else {
				dbHelper.deleteByOrderId(ci.nhnOrderId);
			}
			
		} else {
			// Confirm failures are reported with status 401 plus the confirm error code and
			// message. The row stays unless deleteIfOldData finds it past its age limit.
			PurchaseFailInfo purchaseFailInfo = getBasicFailInfo(data);
			purchaseFailInfo.statusCode = String.valueOf(401);
			purchaseFailInfo.statusMsg = "FailLogRestore_confirm_fail";
			purchaseFailInfo.addExtraData(confirmResult.errorCode, confirmResult.message);
			
			BillingManager.getInstance().sendFailLog(purchaseFailInfo);
			
			deleteIfOldData(data);
		}
	}// confirm
	
	/**
	 * Fills the fields shared by both failure reports from the stored confirm info. The receipt is
	 * left empty, and issueTime is the report time, not the purchase time.
	 */
	private PurchaseFailInfo getBasicFailInfo(PurchaseDbData data) {
		
		PurchaseFailInfo purchaseFailInfo = new PurchaseFailInfo();
		
		purchaseFailInfo.issueTime = System.currentTimeMillis();
		purchaseFailInfo.userHash = data.ci.userId;
		purchaseFailInfo.orderId = data.ci.nhnOrderId;
		purchaseFailInfo.receipt = "";
		purchaseFailInfo.productId = data.ci.productId;
		purchaseFailInfo.confirmUrl = data.ci.url;
		purchaseFailInfo.pgCode = data.ci.pg.name();
		purchaseFailInfo.iabVersion = data.ci.iabVersion;
		
		return purchaseFailInfo;
	}

	private void consume(PurchaseDbData data) {
		
		ConfirmInfoGoogleV3 ci = data.ci;

		if(isCancelled()) {
			log.debug("FailRestoreAsyncTask canceled");
			return;
		}
		
		// A row reaching consume for a non-consumable purchase has nothing to consume, so it is
		// simply deleted.
		if(ci.consumable) {
			IabResult consumeResult = plugin.consumePurchase(ci.productId, ci.purchaseToken);
			if(consumeResult.isSuccess()) {
				// success -> delete data
				dbHelper.deleteByOrderId(ci.nhnOrderId);
				// success delete logging
				log.debug("FailRestoreAsyncTask consume success. delete db data " + ci.productId);
			} else {
				log.error("FailRestoreAsyncTask consume fail");
				
				PurchaseFailInfo purchaseFailInfo = getBasicFailInfo(data);
				// Consume failures are reported with status 523 plus the billing response code and
				// message.
				purchaseFailInfo.statusCode = String.valueOf(523);
				purchaseFailInfo.statusMsg = "FailLogRestore_consume_fail";
				purchaseFailInfo.addExtraData(String.valueOf(consumeResult.getResponse()), consumeResult.getMessage());
				
				BillingManager.getInstance().sendFailLog(purchaseFailInfo);
				
				deleteIfOldData(data);
			}// if else
		} else {
			log.debug("FailRestoreAsyncTask confirmFailData non consumable");
			dbHelper.deleteByOrderId(ci.nhnOrderId);
		}
	}// consume
	
	private void deleteIfOldData(PurchaseDbData data) {
		if(isOldData(data.time)) {
			log.debug("old data delete " + timeToString(data.time));
			ConfirmInfoGoogleV3 ci = data.ci;
			dbHelper.deleteByOrderId(ci.nhnOrderId);
		}
	}
	
	/**
	 * Example: with logTime 1,000 ms and logDeleteTime 500 ms, the row counts as old only from
	 * 1,501 ms on, because the comparison is strict.
	 */
	private boolean isOldData(long logTime) {
		
		long curTime = System.currentTimeMillis();
		// logTime is the insert time of the row, which the step-4 update in confirm leaves
		// unchanged, so age is counted from the first failure.
		long deleteTime =   logTime + GoogleConfig.logDeleteTime;
		
		return curTime > deleteTime;
	}

	private String timeToString(long time) {
		
		Date date = new Date(time);
		// Used only to make the deletion log readable; hour, minute and second are separated by
		// dots.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH.mm.ss");
		return sdf.format(date);
	}

	/**
	 * Android calls onCancelled instead of this method for a cancelled task, so this step only
	 * follows a completed run. Each timer tick builds a new task with its own helper.
	 */
	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		dbHelper = null;
	}
}
