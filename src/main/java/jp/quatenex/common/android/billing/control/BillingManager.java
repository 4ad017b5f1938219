/*
 * Runs one in-app purchase at a time through a singleton created on first use. purchaseStart
 * stores the Reservation, shows a progress dialog and hands off to the plugin chosen by the
 * reservation's PG value. The reserve and confirm callbacks then pass results back through that
 * same plugin. A result is delivered once to the reservation's listener, after which the
 * reservation is cleared and the dialog stopped, so later results for that order fail
 * isCurrentOrder. A separate slot holds at most one running BillingHandler, which restoreItem
 * checks before starting a restore.
 */
package jp.quatenex.common.android.billing.control;

import android.app.Activity;
import android.content.Context;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import jp.quatenex.common.android.billing.BillingError;
import jp.quatenex.common.android.billing.BillingResult;
import jp.quatenex.common.android.billing.BillingShopApiHandler;
import jp.quatenex.common.android.billing.PG;
import jp.quatenex.common.android.billing.PurchaseInfo;
import jp.quatenex.common.android.billing.ReservationResult;
import jp.quatenex.common.android.billing.commons.BillingLog;
import jp.quatenex.common.android.billing.commons.LocaleFlag;
import jp.quatenex.common.android.billing.handler.BillingHandler;
import jp.quatenex.common.android.billing.handler.RestoreHandler;
import jp.quatenex.common.android.billing.language.ErrorMsgHandler;
import jp.quatenex.common.android.billing.language.Messages;
import jp.quatenex.common.android.billing.language.MessagesFactory;
import jp.quatenex.common.android.billing.log.BillingLogManager;
import jp.quatenex.common.android.billing.log.PurchaseFailInfo;
import jp.quatenex.common.android.billing.model.ConfirmInfo;
import jp.quatenex.common.android.billing.model.ConfirmResult;
import jp.quatenex.common.android.billing.model.Reservation;
import jp.quatenex.common.android.billing.restore.model.RestoreListener;
import jp.quatenex.common.android.billing.restore.model.RestoreRequest;
import jp.quatenex.common.android.billing.restore.model.RestoreResult;
import jp.quatenex.common.android.billing.util.DialogHelper;

public final class BillingManager {
    
    public static BillingLog log = new BillingLog("billing"); 
    private static BillingManager instance = null; 
    private BillingHandler billingHandler = null;

    /**
     * Messages in the current purchase's locale; set by purchaseStart, or filled from the device
     * default locale by getErrorMsg if still null.
     */
    private Messages messages;
    
    /**
     * Returns the one shared manager, creating it on the first call.
     */
    public static BillingManager getInstance() {
        if(instance == null) {
            instance = new BillingManager();
        }
        return instance;
    }
    
    public void setBillingHandler(BillingHandler handler) {
        this.billingHandler = handler;
    }
    
    public BillingHandler getBillingHandler() {
        return this.billingHandler;
    }
    
    /**
     * Clears the slot only when the caller passes the same instance that is stored, so a finished
     * handler cannot remove a newer one that replaced it.
     */
    public void disposeHandler(BillingHandler billingHandler) {
        if (this.billingHandler == billingHandler) {
            this.billingHandler = null;
        } else {
            log.debug("disposeHandler diff handler");
        }
    }
    
    /**
     * The handler is registered before it runs, so getBillingHandler already returns it while
     * execute is running.
     */
    public void executeHandler(BillingHandler handler) {
        setBillingHandler(handler);
        handler.execute();
    }
    
    /* initialization */ 
    public boolean initBilling(Context context) {
        
        log.debug("BillingManager initBilling");
        
        // Every PG value that has a plugin is initialized and values without one are skipped; a
        // false result from init is only logged, so this method returns true in every case.
        for (PG pg : PG.values()) {
            BillingManagerPlugin plugin = pg.getPlugin();
            if (plugin != null) {
                boolean res = plugin.init(this, context);
                log.debug("BillingManager plugin " + pg + " init " + res);
            }
        }
        return true;
    } 
    
    /**
     * Callers use the PG.DEFAULT plugin for any value that has no plugin of its own.
     */
    private BillingManagerPlugin getPlugin(PG pg) {
        BillingManagerPlugin plugin = pg.getPlugin();
        if (plugin == null) {
            plugin = PG.DEFAULT.getPlugin();
        }
        return plugin;
    }

    public void onDestroyContext() {
        // Only a purchase still in progress has a plugin to notify; the progress dialog is stopped
        // in either case.
        if (reservation != null) {
            PG pg = reservation.purchaseInfo.pg;
            getPlugin(pg).onDestroyContext();
            log.debug("BillingManager plugin " + pg + " onDestroyContext");
        }
        
        stopProgress();
    }
    
    // payment
    
    
    private Map<String, BillingShopApiHandler> shopMap = new HashMap<String, BillingShopApiHandler>();
    
    /**
     * The purchase in progress, or null when there is none; it is reset to null once a success or
     * failure result has been delivered.
     */
    public Reservation reservation = null;

    public void purchaseStart(Activity activity, Reservation reservation) {
        log.debug("purchaseStart " + reservation.purchaseInfo);

        // Messages are chosen from the purchase locale first, so the progress text and later
        // result messages use that language; any earlier reservation is replaced without being
        // notified.
        this.messages = MessagesFactory.getMessages(LocaleFlag.getInstance(reservation.purchaseInfo.locale));
        
        this.reservation = reservation;
        startProgress(activity, this.messages.getPurchasing());

        getPlugin(reservation.purchaseInfo.pg).onPurchaseStart(activity, reservation);
        
    }
    
    /* restore handling */ 
    public void restoreItem(Context context, RestoreListener listener, RestoreRequest request) {
        log.debug("restoreItem " + request);
        // Only one handler may run at a time: if one is registered, the listener gets a
        // prepare-step error at once and no restore starts.
        if (getBillingHandler() != null) {
            log.debug("restoreItem billingHandler exist");
            BillingError error = new BillingError(BillingError.STEP_PREPARE, BillingError.STATUS_PREPARE_INVALID, "billingHandler exist");
            listener.onRestoreResult(new RestoreResult(error));
            return;
        }

        RestoreHandler handler = new RestoreHandler(context, listener, request);
        executeHandler(handler);
    }

    /* payment handling */
    public void onCompleteReserve(Reservation reservation, ReservationResult result) {
        log.debug("onCompleteReserve " + result);
        
        // On success the order id and confirm URL are stored on the reservation, and
        // isCurrentOrder later compares against that order id; on failure the purchase ends with a
        // reserve-step error.
        if (result.isSucceed()) {
            reservation.setOrderId(result.nhnOrderId);
            reservation.setConfirmUrl(result.confirmUrl);
            getPlugin(reservation.purchaseInfo.pg).onCompleteReserve(reservation, result);
        } else {
            sendFailResult(new BillingError(BillingError.STEP_RESERVE, result.status, result.errorCode, result.message));
        }
    }
    
    /* confirmation */
    public void onCompleteConfirm(ConfirmInfo ci, ConfirmResult result) {
        log.debug("onCompleteConfirm " + result);
        
        // The plugin is notified before the outcome is delivered, whether the confirm succeeded or
        // not.
        getPlugin(ci.pg).onCompleteConfirm(ci, result);
        if (result.isSucceed()) {
            sendSuccessResult(result.orderId, result.returnParam);
        } else {
            
            BillingError error = new BillingError(4, result.status,result.errorCode, result.message);
            // For this one error code the signed data and signature are attached as reasons, so
            // sendFailLog copies them into the failure log's extra data.
            if (result.errorCode.equals("12302003")) { 
                error.addReason("signedData", ci.signedData);
                error.addReason("signature", ci.signature);
            }
            // Routed through the order check, so a failed confirm for an order that is no longer
            // current is dropped.
            sendFailInCurrentJob(result.orderId, error);
        }
    }
    
    public void sendSuccessResult(String nhnOrderId, String returnParam) {
        log.debug(String.format("sendSuccessResult orderId:%s returnParam:%s", nhnOrderId, returnParam));
        // Ignored unless the id matches the active reservation; the listener is called first, then
        // the plugin, and only then is the reservation cleared, so a second success for the same
        // order is dropped.
        if (isCurrentOrder(nhnOrderId)) {

            BillingError error = new BillingError(0, 0);
            error.statusMessage = messages.getPurchaseSuccess();
            reservation.listener.onPurchaseResult(new BillingResult(true, returnParam, error));

            getPlugin(reservation.purchaseInfo.pg).onSuccessResult(nhnOrderId, returnParam);

            reservation  = null;
            stopProgress();
        }
    }
    
    /**
     * Returns false when there is no active reservation or its order id differs; for example, with
     * stored order A and argument B both ids are logged and false is returned.
     */
    public boolean isCurrentOrder(String nhnOrderId) {
        if (reservation == null) {
            log.debug("isCurrentOrder reservation null");
            return false;
        } else if (!nhnOrderId.equals(reservation.getOrderId())) {
            log.debug("isCurrentOrder orderId diff. reserveId:" 
                        + reservation.getOrderId() + " paramId:" + nhnOrderId);
            
            return false;
        }
        return true;
    }

    public void sendFailInCurrentJob(String nhnOrderId, BillingError error) {
        log.debug(String.format("sendFailInCurrentJob orderId:%s", nhnOrderId));
        if (isCurrentOrder(nhnOrderId)) {
            sendFailResult(error);
        }
    }

    public void sendFailResult(BillingError error) {
        // With no active reservation the error is only logged. Otherwise the message text is set
        // before the listener sees it, then the plugin is told, a failure log may be sent, and the
        // reservation is cleared.
        if (reservation == null) {
            log.debug("sendFailResult reservation not exist");
        } else {
            error.statusMessage = getErrorMsg(error);
            reservation.listener.onPurchaseResult(new BillingResult(false, reservation.purchaseInfo.returnParam, error));
            getPlugin(reservation.purchaseInfo.pg).onFailResult(error);
            sendFailLog(reservation, error);
            
            reservation = null;
            stopProgress();
        }
    }
    
    private void sendFailLog(Reservation reservation, BillingError error) {
        // Reserve-step errors and user cancellations produce no failure log.
        if (error.getStep() == BillingError.STEP_RESERVE || error.status == BillingError.STATUS_CODE_PURCHASE_CANCEL) {
            return;
        }
        
        PurchaseInfo purchaseInfo = reservation.purchaseInfo;
        
        PurchaseFailInfo failInfo = new PurchaseFailInfo();
        failInfo.issueTime = System.currentTimeMillis();
        failInfo.userHash = purchaseInfo.userHash;
        failInfo.orderId = reservation.getOrderId();
        failInfo.receipt = "";
        failInfo.productId = purchaseInfo.productId;
        failInfo.statusCode = "" + error.status;
        failInfo.statusMsg = error.statusMessage;
        failInfo.confirmUrl = reservation.getConfirmUrl();
        failInfo.pgCode = purchaseInfo.pg.toString();
        
        // Every reason attached to the error, such as the signed data and signature added in
        // onCompleteConfirm, is copied as extra data.
        for (String key : error.reasonMap.keySet()) {
            failInfo.addExtraData(key, error.reasonMap.get(key));
        }
        
        sendFailLog(failInfo);
    }
    
    public void sendFailLog(PurchaseFailInfo failInfo) {
        
        BillingLogManager logMgr = BillingLogManager.getInstance();
        // Nothing is sent while the log manager reports that logging is off.
        if (logMgr.isLogging()) {
            logMgr.sendFailLog(failInfo);
        }
    }
    
    public String getErrorMsg(BillingError error) {
        String ret = "";
        if (messages == null) {
            messages = MessagesFactory.getMessages(LocaleFlag.getInstance(Locale.getDefault()));
        }
        
        // For these two statuses a reason text becomes the message; with several reasons, the one
        // returned last by the map's iteration wins.
        if (error.status == BillingError.STATUS_CODE_RESERVATION_REJECT || error.status == BillingError.STATUS_CODE_CONFIRM_HOLD) {
            for (String key : error.reasonMap.keySet()) {
                ret = error.reasonMap.get(key);
            }
        }
        
        // An empty result, from any other status or from no reasons, falls back to the localized
        // message for the status code.
        if (ret.length() < 1) {
            ret = ErrorMsgHandler.getMessage(messages, error.status);
        }
        
        return ret;
        
    }

    /**
     * A later call with the same shop name replaces the earlier handler; getShopHandler returns
     * null for names never added.
     */
    public void addShopHandler(String shopName, BillingShopApiHandler handler) {
        this.shopMap.put(shopName, handler);
    }
    public BillingShopApiHandler getShopHandler(String shopName) {
        return this.shopMap.get(shopName);
    }

    

    /**
     * DialogHelper owns the dialog; stopProgress runs at the end of each delivered result and in
     * onDestroyContext.
     */
    public void startProgress(Context context, String msg) {
        DialogHelper.startProgress(context, msg);
    }
    
    public void stopProgress() {
        DialogHelper.stopProgress();
    }
}
