/*
 * Static entry point for billing. initBilling must run first, because it fills the shared billMgr.
 * Until then, purchaseItem and restoreItem report a packed 101 error through their listener, and
 * setShopServer does nothing. A purchase looks up a shop handler registered under a name and
 * passes it, together with the activity, listener and purchase info, to the manager as a
 * Reservation. Restores are handed to the manager directly.
 */
package jp.quatenex.common.android.billing;

import android.app.Activity;
import android.content.Context;

import jp.quatenex.common.android.billing.commons.BillingLog;
import jp.quatenex.common.android.billing.commons.LocaleFlag;
import jp.quatenex.common.android.billing.control.BillingManager;
import jp.quatenex.common.android.billing.language.ErrorMsgHandler;
import jp.quatenex.common.android.billing.language.Messages;
import jp.quatenex.common.android.billing.language.MessagesFactory;
import jp.quatenex.common.android.billing.log.BillingLogManager;
import jp.quatenex.common.android.billing.model.Reservation;
import jp.quatenex.common.android.billing.restore.model.RestoreListener;
import jp.quatenex.common.android.billing.restore.model.RestoreRequest;
import jp.quatenex.common.android.billing.restore.model.RestoreResult;

public class InAppBilling {

	/**
	 * Null until initBilling runs. Every entry point checks it.
	 */
	protected static BillingManager billMgr = null;
	private static BillingLog log = new BillingLog("billing");
	
	///////////////////////////////////////
	//  BILLING LIFE CYCLE 
	///////////////////////////////////////
	/**
	 * BillingManager를 초기화 한다.
	 */
	public static void initBilling(Context context){
		
		billMgr = BillingManager.getInstance();
		// Passes the application context rather than the context it was given.
		billMgr.initBilling(context.getApplicationContext());
	}
	
	
	/**
	 * fail log 전송용 serverURL을 설정한다
	 * @param context
	 * @param apiUrl
	 */
	public static void setFailLog(Context context, String apiUrl){
		BillingLogManager.getInstance().init(context.getApplicationContext(), apiUrl);
	}
	
	/**
	 * shop server handler를 이름으로 등록한다
	 * @param handleName
	 * @param shopHandler
	 */
	public static void setShopServer(String handleName, BillingShopApiHandler shopHandler){
		// Fails quietly, leaving only a debug log, so a handler registered before initBilling is
		// lost.
		if (billMgr == null || handleName == null || shopHandler == null) {
			log.debug("setShopServer fail");
			return;
		}
		billMgr.addShopHandler(handleName, shopHandler);
	}
	
	///////////////////////////////////////
	//  PURCHASE 
	///////////////////////////////////////
	/**
	 * 아이템을 구매하는 기능을 수행한다.
	 * @param act : 해당 activity 
	 * @param callback: 콜백 리스너
	 * @param shopHandleName: 설정한 shopServer의 이름
	 * @param purchaseInfo: 구매정보 object
	 */
	public static void purchaseItem(Activity act, BillingListener callback, String shopHandleName, PurchaseInfo purchaseInfo){
		
		// A missing listener throws, because there is nowhere to report the result.
		if(callback == null) {
			log.debug("purchaseItem no listener");
			throw new RuntimeException();
		}

		if(billMgr == null) {
			log.debug("purchaseItem no billMgr");
			// Packs to 101, with the reason "initialize" stored under the key "101".
			BillingError purchaseError = new BillingError(BillingError.STEP_PREPARE, BillingError.STATUS_PREPARE_INVALID,"initialize");
			BillingResult result = new BillingResult(false, purchaseInfo.returnParam, purchaseError);
			callback.onPurchaseResult(result);	
			return;
		}
		
		// An unknown or null name gives no handler. This is the only error path here that also
		// sets a localized statusMessage.
		BillingShopApiHandler shopHandler = billMgr.getShopHandler(shopHandleName);
		if (shopHandler == null) {
			log.debug("purchaseItem no shopInfo");
			BillingError purchaseError = new BillingError(BillingError.STEP_PREPARE, BillingError.STATUS_PREPARE_INVALID,"no shopInfo");
			// purchaseInfo.locale has no default in PurchaseInfo, so a caller who never sets it
			// passes null here.
			Messages messages = MessagesFactory.getMessages(LocaleFlag.getInstance(purchaseInfo.locale));
			purchaseError.statusMessage = ErrorMsgHandler.getMessage(messages, purchaseError.status);
			BillingResult result = new BillingResult(false, purchaseInfo.returnParam, purchaseError);			
			callback.onPurchaseResult(result);
			return;
		}

		billMgr.purchaseStart(act, new Reservation(act, shopHandler, callback, purchaseInfo));

	}
	
	///////////////////////////////////////
	//  LIFE CYCLE 
	///////////////////////////////////////
	/**
	 * 마지막 Activity가 종료되는 시점에서 호출해줘야 한다.
	 */
	public static void onDestroyContext(){
		if (billMgr != null) {
			billMgr.onDestroyContext();
		}
	}
	
	///////////////////////////////////////
	//  RESTORE
	///////////////////////////////////////
	
	/**
	 * 소비되지 않은 아이템을 복원하는 기능을 수행한다.
	 * @param appContext
	 * @param callback
	 * @param request
	 */
	public static void restoreItem(Context appContext, RestoreListener callback, RestoreRequest request){
		if (callback == null) {
			log.debug("restoreItem no callback");
			throw new RuntimeException();
		}
		// Same 101 "initialize" error as a purchase, wrapped in a RestoreResult.
		if (billMgr == null) {
			log.debug("restoreItem no billMgr");
			BillingError purchaseError = new BillingError(BillingError.STEP_PREPARE, BillingError.STATUS_PREPARE_INVALID,"initialize");			
			RestoreResult result = new RestoreResult(purchaseError);
			callback.onRestoreResult(result);
			return;
		}
		
		billMgr.restoreItem(appContext, callback, request);
	}

	


}
