/*
 * Connects the generic billing manager to Google Play in-app billing version 3 through an
 * IabHelper, and keeps a local database of purchases that are not yet settled. A purchase runs
 * onPurchaseStart, which checks support, settles any leftover database record for the same product
 * and then starts a reservation task. onCompleteReserve then opens the market flow, or sends a
 * virtual confirm in test mode. The purchase listener stores step 3 and starts server
 * confirmation, and onCompleteConfirm stores step 4 and consumes, deleting the record once that
 * succeeds. Most calls need finished setup: checkSetupHelper restarts setup and reports failure
 * otherwise, and restore threads re-confirm purchases the store still lists.
 */
package jp.quatenex.common.android.billing.google;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.Iterator;

import jp.quatenex.common.android.billing.BillingError;
import jp.quatenex.common.android.billing.PG;
import jp.quatenex.common.android.billing.PurchaseInfo;
import jp.quatenex.common.android.billing.ReservationResult;
import jp.quatenex.common.android.billing.api.task.ConfirmAsyncTask;
import jp.quatenex.common.android.billing.api.task.ReserveAsynTask;
import jp.quatenex.common.android.billing.commons.BillingLog;
import jp.quatenex.common.android.billing.commons.StringUtils;
import jp.quatenex.common.android.billing.control.BillingManager;
import jp.quatenex.common.android.billing.control.BillingManagerPlugin;
import jp.quatenex.common.android.billing.google.db.BillingDBHelper;
import jp.quatenex.common.android.billing.google.iab3.GetPurchaseResult;
import jp.quatenex.common.android.billing.google.iab3.IabException;
import jp.quatenex.common.android.billing.google.iab3.IabHelper;
import jp.quatenex.common.android.billing.google.iab3.IabHelper.OnConsumeFinishedListener;
import jp.quatenex.common.android.billing.google.iab3.IabHelper.OnIabPurchaseFinishedListener;
import jp.quatenex.common.android.billing.google.iab3.IabHelper.OnIabSetupFinishedListener;
import jp.quatenex.common.android.billing.google.iab3.IabHelper.QueryInventoryFinishedListener;
import jp.quatenex.common.android.billing.google.iab3.IabResult;
import jp.quatenex.common.android.billing.google.iab3.Purchase;
import jp.quatenex.common.android.billing.google.iab3.SimplePurchase;
import jp.quatenex.common.android.billing.google.iab3.SkuDetailResult;
import jp.quatenex.common.android.billing.google.model.ConfirmInfoGoogleV3;
import jp.quatenex.common.android.billing.google.model.DeveloperPayload;
import jp.quatenex.common.android.billing.google.model.PurchaseDbData;
import jp.quatenex.common.android.billing.google.util.PayloadUtil;
import jp.quatenex.common.android.billing.model.ConfirmInfo;
import jp.quatenex.common.android.billing.model.ConfirmResult;
import jp.quatenex.common.android.billing.model.Reservation;
import jp.quatenex.common.android.billing.restore.RestoreAction;
import jp.quatenex.common.android.billing.test.BillingTestConfig;

/**
 * Google Play Billing Plugin
 */
public final class BillingManagerGooglePlugin extends BillingManagerPlugin {

    public static final PG NAME = PG.GOOGLE;
    private static BillingLog log = new BillingLog("billing_plugin_google");

    /**
     * Created once in setupIAB and reused; while it is null, every checkSetupHelper call returns
     * false and the store calls below report failure.
     */
    private IabHelper iabHelper = null;
    /**
     * Set in setupIAB and cleared by disposeIab; the db wrappers only log and skip their work
     * while it is null, so no purchase record is kept then.
     */
    private BillingDBHelper dbHelper = null;

    /**
     * Set by onPurchaseStart and read by purchaseStartIab3; only the most recent reservation is
     * held.
     */
    private Reservation reservation = null;
    /**
     * Activity handed to launchPurchaseFlow; it comes from onPurchaseStart, not from the
     * reservation passed to onCompleteReserve.
     */
    private Activity purchaseActivity;

    private BillingManagerGooglePlugin() {
    }

    /**
     * Registers one instance with PG.GOOGLE; the null check inside the synchronized method makes
     * repeated calls keep the first plugin.
     */
    public final synchronized static void create() {
        if (NAME.getPlugin() == null) {
            NAME.setPlugin(new BillingManagerGooglePlugin());
        }
    }

    @Override
    public boolean init(BillingManager manager, Context context) {
        boolean re = super.init(manager, context);
        // Setup runs asynchronously and init returns the base result without waiting. When setup
        // succeeds, version 3 is supported and GoogleConfig.restoreAtsetup is on, owned consumable
        // purchases are re-confirmed in the background.
        setupIAB(context, new OnIabSetupFinishedListener() {

            @Override
            public void onIabSetupFinished(IabResult result) {
                if (result.isSuccess() && isV3BillingSupported() == 0
                        && GoogleConfig.restoreAtsetup == true) {
                    log.debug("onIabSetupFinished restore start");

                    restoreAllItem(true);
                }
            }

        });
        return re;
    }

    @Override
    public void onDestroyContext() {
    }

    public IabHelper getIab3Helper() {
        return iabHelper;
    }

    public void setupIAB(Context context, OnIabSetupFinishedListener listener) {
        log.debug("setupIAB");

        // With no context the listener gets error -2001 at once and no helper is created.
        if (context == null) {
            if (listener != null) {
                listener.onIabSetupFinished(new IabResult(-2001, "context is null"));
            }
            return;
        }

        // A helper that already exists is kept, so a context passed in a later call is not used
        // for it.
        if (iabHelper == null) {
            iabHelper = new IabHelper(context);
        }

        if (dbHelper == null) {
            dbHelper = new BillingDBHelper(context);
        }

        // A finished setup is reported to the listener as response 0 synchronously instead of
        // running setup again.
        if (iabHelper.isSetupDone()) {
            if (listener != null) {
                listener.onIabSetupFinished(new IabResult(0, "Setup already done."));
            }
            return;
        }

        // The wrapper logs the result before handing it to the caller's listener, which may be
        // null.
        iabHelper.startSetup(new OnIabsetupFinishedListenerImpl(listener));
    }

    public void disposeIab() {
        log.debug("disposeIab");

        // iabHelper itself is not cleared, so a later setupIAB reuses this helper object while
        // dbHelper is created anew.
        if (iabHelper != null) {
            iabHelper.dispose();
        }
        dbHelper = null;
    }

    /**
     * Returns true only when the helper exists and its setup has completed. If setup is not done
     * it starts setup with no listener and still returns false, so this call fails and a later one
     * may succeed.
     */
    private boolean checkSetupHelper() {
        boolean re = false;
        if (iabHelper == null) {
            log.debug("checkSetupHelper false. iab helper null");
        } else {
            if (iabHelper.isSetupDone() == false) {
                log.debug("checkSetupHelper false. start setup");
                iabHelper.startSetup(null);
            } else {
                re = true;
            }
        }
        return re;
    }

    /**
     * Returns 0 when version 3 billing is supported. It returns -2002 when the helper is not
     * ready, the remote-exception code when the service call throws, and otherwise the helper's
     * value. Callers treat any nonzero value as unsupported.
     */
    public int isV3BillingSupported() {
        int response = 0;
        if (checkSetupHelper() == false) {
            response = -2002;
        } else {
            try {
                response = iabHelper.isBillingSupported(3);
            } catch (RemoteException e) {
                response = IabHelper.IABHELPER_REMOTE_EXCEPTION;
                log.error("isBillingSupported", e);
            }

            log.debug("isV3BillingSupported support " + response);
        }

        return response;
    }

    @Override
    public void onPurchaseStart(Activity activity, Reservation reservation) {
        // Both are stored before purchaseStartIab3 runs, because it reads the reservation from the
        // field and the activity is used later by requestPurchaseMarket.
        this.reservation = reservation;
        this.purchaseActivity = activity;
        purchaseStartIab3();
    }

    @Override
    public void onCompleteReserve(Reservation reservation, ReservationResult result) {
        // In virtual purchase test mode the market is skipped and confirmation is sent with fixed
        // test values.
        if (BillingTestConfig.virtualPurchase) {
            virtualConfirm(reservation);
        } else {
            requestPurchaseMarket(reservation);
        }
    }

    @Override
    public void onCompleteConfirm(ConfirmInfo ci, ConfirmResult result) {
        // A failed confirmation leaves the step 3 record in place, so the next purchase of the
        // same product retries confirmation in purchaseStartIab3.
        if (result.isSucceed()) {
            // The cast requires every confirmation reaching this plugin to have been built as
            // ConfirmInfoGoogleV3.
            ConfirmInfoGoogleV3 ciV3 = (ConfirmInfoGoogleV3)ci;

            // A virtual confirm wrote no database record and carries a test token, so there is
            // nothing to consume or delete.
            if (ciV3.virtualConfirm) {
                log.debug("virtualConfirm. do not consume.");
            } else if (ciV3.consumable) {
                // 4: consume 요청 단계
                dbInsertOrUpdate(new PurchaseDbData(ciV3, 4, System.currentTimeMillis()));
                // The step 4 record is written before the async consume, so if the listener never
                // runs, the next purchase of this product retries the consume.
                consumePurchaseAsync(ciV3.productId, ciV3.purchaseToken, new OnConsumeFinishedListenerImpl(ciV3));
            } else {
                log.debug("delete purchase log");
                // Non-consumable items are never consumed, so their record is removed as soon as
                // the server confirms.
                dbDeleteByOrderId(ciV3.nhnOrderId);
            }
        }
    }

    @Override
    public void onSuccessResult(String orderId, String returnParam) {
    }

    @Override
    public void onFailResult(BillingError error) {
    }

    @Override
    public RestoreAction getRestoreAction() {
        return new RestoreActionGoogleV3();
    }

    private void purchaseStartIab3() {

        // Any nonzero support code ends the purchase with a market-unusable error that names the
        // code, the device model and the OS release.
        int support = isV3BillingSupported();
        if (support != 0) {
            BillingError error = new BillingError(BillingError.STEP_PREPARE, BillingError.STATUS_MARKET_UNUSABLE, "BillingSupported_fail_" + support);
            error.addReason("model", Build.MODEL);
            error.addReason("os", Build.VERSION.RELEASE);
            mManager.sendFailResult(error);
            return;
        }

        PurchaseInfo purchaseInfo = reservation.purchaseInfo;

        // A leftover record for the same product means an earlier purchase did not finish; it is
        // dealt with before a new reservation is made.
        PurchaseDbData dbData = getFailedDbData(purchaseInfo);
        if (dbData != null) {
            String stopPurchase = "";
            ConfirmInfoGoogleV3 ci = (ConfirmInfoGoogleV3)dbData.ci;
            switch (dbData.purchaseStep) {
                // confirm 요청 단계
                case 3:
                    stopPurchase = "checkFailedData_confirmFailData_exist";
                    // Confirmation is retried asynchronously, and the new purchase is still
                    // stopped because stopPurchase is set.
                    confirmServerV3(ci);
                    break;
                // consume 요청 단계
                case 4:
                    // The consume is retried if either the stored record or the new purchase is
                    // marked consumable. consumePurchase, unlike consumePurchaseAsync, waits here
                    // for the store's answer.
                    if (ci.consumable || reservation.purchaseInfo.consumable) {
                        IabResult result = consumePurchase(ci.productId, ci.purchaseToken);
                        if (result.isSuccess()) {
                            log.debug("consume Failed Data. delete db data " + ci.productId);
                            // After a successful consume, the record is deleted and the new
                            // purchase goes ahead.
                            dbDeleteByOrderId(ci.nhnOrderId);
                        } else {
                            log.error("consume Failed Data. consume fail");
                            stopPurchase = "checkFailedData_consumeFailData_exist:";
                        }
                     } else {
                         // When neither side is consumable, the record is kept and the purchase
                         // still goes ahead, because stopPurchase stays empty.
                         log.debug("confirmFailData non consumable");
                     }
                     break;
                // Any other step value drops the record and lets the purchase continue.
                default :
                    log.debug("delete db data " + dbData);
                    dbDeleteByOrderId(ci.nhnOrderId);
                    break;
            }


            // A non-empty stopPurchase ends this attempt with BillingError(1, 22) carrying the
            // leftover record's order id; the reservation task is not started.
            if (StringUtils.isNotEmpty(stopPurchase)) {
                BillingError error = new BillingError(1, 22, stopPurchase);
                error.addReason("nhnOrderId", ci.nhnOrderId);
                mManager.sendFailResult(error);
                return;
            }
        }

        // Reached when there is no leftover record or it was settled above.
        new ReserveAsynTask(reservation).execute();
    }

    /**
     * Scans every stored record and returns the first whose product id matches, or null when none
     * matches or dbHelper is null. A second record for the same product is only reached after the
     * first one is deleted.
     */
    private PurchaseDbData getFailedDbData(PurchaseInfo purchaseInfo) {
        if (dbHelper != null) {
            ArrayList<PurchaseDbData> failList = dbHelper.selectAll();
            for (PurchaseDbData data : failList) {
                ConfirmInfoGoogleV3 ci = (ConfirmInfoGoogleV3)data.ci;

                if (purchaseInfo.productId.equals(ci.productId)) {
                    return data;
                }
            }
        }

        return null;
    }

    private void requestPurchaseMarket(Reservation reservation) {
        if (reservation == null) {
            BillingError error = new BillingError(BillingError.STEP_PURCHASE, BillingError.STATUS_UNEXPECTED);
            error.addReason("reservation", "reservation is null");
            mManager.sendFailResult(error);
            return;
        }

        // The payload packs the user hash, order id, confirm URL, billing version "3" and the
        // consumable flag. This lets the purchase callback and later restores rebuild the
        // confirmation from the store's copy.
        String developerPayload = PayloadUtil.makePayload(reservation.purchaseInfo.userHash,
                                                            reservation.getOrderId(),
                                                            reservation.getConfirmUrl(),
                                                            String.valueOf(3),
                                                            reservation.purchaseInfo.consumable);

        log.debug("developerPayload length : " + developerPayload.length());

        // Payloads of 255 characters or more are rejected before the market opens: a 254-character
        // payload passes and a 255-character one fails.
        if (developerPayload.length() >= 255) {
            BillingError error = new BillingError(BillingError.STEP_PURCHASE, BillingError.STATUS_UNEXPECTED);
            error.addReason("developerPayload", "payload length over");
            mManager.sendFailResult(error);
            return;
        }

        v3Purchase(purchaseActivity, reservation.purchaseInfo, developerPayload);
    }

    // V3 Purchase
    protected void v3Purchase(Activity act, PurchaseInfo purchaseInfo, String developerPayload) {
        // The listener keeps the payload and the product id, because the result callback needs
        // them to build the confirmation or to choose the item to restore.
        v3Purchase(act, purchaseInfo.productId, GoogleConfig.requestCodePurchase,
                        new OnIabPurchaseFinishedListenerImpl(developerPayload, purchaseInfo.productId),
                        developerPayload);
    }

    protected void v3Purchase(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener, String developerPayload) {
        log.debug("v3PurchaseStart");

        // When setup is not ready, the failure is reported, checkSetupHelper restarts setup, and
        // no purchase flow is launched.
        if (checkSetupHelper() == false) {
            BillingError error = new BillingError(BillingError.STEP_PURCHASE, BillingError.STATUS_UNEXPECTED);
            error.addReason("v3Purchase", "checkSetupHelper false");
            mManager.sendFailResult(error);

        } else {
            iabHelper.launchPurchaseFlow(act, sku, requestCode, listener, developerPayload);
        }
    }

    private void virtualConfirm(Reservation reservation) {
        log.debug("virtualConfirm");

        PurchaseInfo purchase = reservation.purchaseInfo;

        // The payload is built and then parsed again, so the confirmation gets the same fields a
        // real purchase would carry.
        String developerPayload = PayloadUtil.makePayload(reservation.purchaseInfo.userHash,
                                                        reservation.getOrderId(),
                                                        reservation.getConfirmUrl(),
                                                        String.valueOf(3),
                                                        reservation.purchaseInfo.consumable);

        DeveloperPayload dp = PayloadUtil.separatePayload(developerPayload);
        ConfirmInfoGoogleV3 ci = new ConfirmInfoGoogleV3(dp.confirmUrl,
                dp.nhnOrderId,
                dp.userId,
                "receipt",
                "signature",
                PG.GOOGLE,
                String.valueOf(3),
                purchase.productId,
                "testToken",
                dp.consumable);
        // The virtual flag makes onCompleteConfirm skip both the consume and the database work.
        ci.virtualConfirm = BillingTestConfig.virtualPurchase;

        confirmServerV3(ci);
    }

    /**
     * Posts the confirm task to the main looper, so it is created and started on the main thread
     * even when a RestoreThread calls this.
     */
    synchronized private void confirmServerV3(final ConfirmInfo ci) {
        Handler handler = new Handler(Looper.getMainLooper());

        handler.post(new Runnable() {

            @Override
            public void run() {
                ConfirmAsyncTask task = new ConfirmAsyncTask(ci);
                task.execute();
            }

        });
    }

    /*
     * DB
     */
    private void dbInsertOrUpdate(PurchaseDbData data) {

        // Before setup or after disposeIab the record is not stored, so an interrupted purchase
        // cannot be resumed from it.
        if (dbHelper == null) {
            log.debug("dbInsertOrUpdate dbHelper null");
            return;
        }
        dbHelper.insertOrUpdate(data);

    }

    private void dbDeleteByOrderId(String nhnOrderId) {
        if (dbHelper == null) {
            log.debug("dbDeleteByOrderId dbHelper null");
            return;
        }

        dbHelper.deleteByOrderId(nhnOrderId);
    }

    private void restoreAndConsume(String productId) {
        // Restores only this product, whatever its consumable flag; the confirmation then reaches
        // onCompleteConfirm, which consumes it.
        RestoreThread restore = new RestoreThread();
        restore.productId = productId;
        restore.start();
    }

    private void restoreAllItem(boolean onlyConsumable) {
        RestoreThread restore = new RestoreThread();
        restore.onlyConsumable = onlyConsumable;
        restore.start();
    }

    /*
     * Activity.onActivityResult() 에서 호출해야 한다.
     */
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (checkSetupHelper() == false) {
            log.debug("handleActivityResult checkSetupHelper false");
        } else {
            // Only results for GoogleConfig.requestCodePurchase are forwarded; other request codes
            // are ignored, and so is every result while setup is not done.
            if (GoogleConfig.requestCodePurchase == requestCode) {
                iabHelper.handleActivityResult(requestCode, resultCode, data);
            }
        }
    }

    /**
     * 상품 정보를 구글에서 건내 받는다.
     *
     * @param skuId 상품 ID
     */
    public SkuDetailResult getSkuDetails(String skuId) {
       // Wrapping the single id in a list means it goes through the same checks and query.
       ArrayList<String> skuList = new ArrayList<String>();
       skuList.add(skuId);

       return getSkuDetails(skuList);
    }

    /**
     * 상품 정보를 구글에서 건내 받는다.
     *
     * @param skuIds 상품 ID 리스트 (최대 20개)
     */
    public SkuDetailResult getSkuDetails(ArrayList<String> skuIds) {
        SkuDetailResult result = null;

        // The checks allow 1 to 20 ids; for example, 21 ids return response -1 without any query.
        // Every failure here uses -1 with a message.
        if (checkSetupHelper() == false) {
            log.debug("getSkuDetails false. Setup IAB3");
            result = new SkuDetailResult(-1, "init fail");

        } else if (skuIds == null || skuIds.size() == 0) {
            log.debug("getSkuDetails zero");
            result = new SkuDetailResult(-1, "sku count zero");

        } else if (skuIds.size() > 20) {
            log.debug("getSkuDetails size over " + skuIds.size());
            result = new SkuDetailResult(-1, "sku count over. maximum count is 20");

        } else {
            result = iabHelper.querySkuDetails(skuIds);
        }

        return result;
    }

    /**
     * 소비 항목을 구글 마켓에 소비시킨다. Background Thread를 사용함.
     *
     * @param sku sku string
     * @param purchaseToken token string
     * @param listener OnConsumeFinishedListener
     */
    public void consumePurchaseAsync(String sku, String purchaseToken, OnConsumeFinishedListener listener) {
        log.debug("consumePurchaseAsync " + sku);

        // In the consume-fail test mode the token is replaced with a fixed test string before the
        // call.
        if (BillingTestConfig.consumeFail == true) {
            purchaseToken = "testFailToken";
            log.debug("consume with testToken");
        }

        if (checkSetupHelper() == false) {
            log.debug("iab3 is not setup");

            // With setup not ready, the listener, if any, is called synchronously on this thread
            // with response -1.
            if(listener != null) {
                listener.onConsumeFinished(new SimplePurchase(sku, purchaseToken), new IabResult(-1, "setup_fail"));
            }
        } else {
            iabHelper.consumeAsync(new SimplePurchase(sku, purchaseToken), listener);
        }
    }

    /**
     * 소비 항목을 구글 마켓에 소비시킨다.
     * 이미 소유하지 않은 항목(8)도 성공으로 처리한다.
     *
     * @param sku sku string
     * @param purchaseToken token string
     * @return IabResult
     */
    public IabResult consumePurchase(String sku, String purchaseToken) {
        log.debug("consumePurchase " + sku);

        if (BillingTestConfig.consumeFail == true) {
            purchaseToken = "testFailToken";
            log.debug("consume with testToken");
        }

        // Starts as failure (-1) and is overwritten by each branch.
        IabResult result = new IabResult(-1);

        if (checkSetupHelper() == false) {
            log.debug("iab3 is not setup");
            result.setResponse(-1, "setup_fail");
        } else {
            try {
                int response = iabHelper.consume(new SimplePurchase(sku, purchaseToken));
                // Mapping 8 to 0 lets callers such as purchaseStartIab3 delete the record for an
                // item the store no longer holds; other codes are passed through unchanged.
                if(response == 8 ||
                                response == 0) {
                    result.setResponse(0);

                } else {
                    result.setResponse(response);
                }

            } catch (IabException e) {
                log.error("consumePurchase", e);
                // An IabException is returned as -1 carrying the exception's message.
                result.setResponse(-1, e.getMessage());
            }
        }

        return result;
    }

    /**
     * 유저가 구매한 Consume / Entitlement 항목 리스트를 가져 온다.
     *
     * @return GetPurchaseResult
     */
    public GetPurchaseResult getPurchases() {
        log.debug("getPurchases");

        GetPurchaseResult re = null;
        // Synchronous; RestoreThread and RestoreActionGoogleV3 call it. Both failure paths return
        // a result with code -1 instead of null.
        if (checkSetupHelper() == false) {
            log.debug("getPurchases false. Setup IAB3");
            re = new GetPurchaseResult();
            re.setResponseCode(-1);
        } else {
            try {
                re = iabHelper.queryInventory();
                log.debug("getPurchaseList result " + re.isSuccessed());
            } catch (IabException e) {
                log.debug("getPurchaseList exception", e);
                re = new GetPurchaseResult();
                re.setResponseCode(-1);
            }
        }

        return re;
    }

    /**
     * 유저가 구매한 Consume / Entitlement 항목 리스트를 가져 온다. Background Thread를 사용함.
     *
     * @param listener QueryInventoryFinishedListener
     */
    public void getPurchasesAsync(QueryInventoryFinishedListener listener) {
        log.debug("getPurchasesAsync");

        if (checkSetupHelper() == false) {
            log.debug("getPurchasesAsync false. Setup IAB3");
            // The listener is called synchronously with -1, both as the IabResult and in the
            // GetPurchaseResult.
            if (listener != null) {
                listener.onQueryInventoryFinished(new IabResult(-1, "setup_fail"), new GetPurchaseResult(-1));
            }
        } else {
            iabHelper.queryInventoryAsync(listener);
        }
    }

    /**
     * Created for each purchase by v3Purchase; turns the market result into a confirmation request
     * or a failure for the current job.
     */
    private class OnIabPurchaseFinishedListenerImpl implements OnIabPurchaseFinishedListener {
        String developerPayload = "";
        String productId;

        public OnIabPurchaseFinishedListenerImpl(String payload, String productId) {
            developerPayload = payload;
            this.productId = productId;
        }

        @Override
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {

            // The payload is parsed from the copy kept at launch, not from the returned purchase,
            // so the order id is known even when the flow failed or purchase is null.
            DeveloperPayload dp = PayloadUtil.separatePayload(developerPayload);
            log.debug("onIabPurchaseFinished result:" + result + " Purchase:" + purchase);

            if(result.isFailure()) {
                onPurchaseFailed(result, dp);
                return;
            }

            if(purchase == null) {
                mManager.sendFailInCurrentJob(dp.nhnOrderId,
                        new BillingError(3, 1, "purchase info null"));

            } else {
                ConfirmInfoGoogleV3 ci = new ConfirmInfoGoogleV3(dp.confirmUrl,
                        dp.nhnOrderId,
                        dp.userId,
                        purchase.getOriginalJson(),
                        purchase.getSignature(),
                        PG.GOOGLE,
                        "3",
                        purchase.getSku(),
                        purchase.getToken(),
                        dp.consumable);

                // Step 3 is stored before confirming, so a confirmation that never completes is
                // retried on the next purchase of this product.
                dbInsertOrUpdate(new PurchaseDbData(ci, 3, System.currentTimeMillis()));

                // Unlike confirmServerV3, this starts the task directly on the thread that
                // delivers the callback.
                ConfirmAsyncTask task = new ConfirmAsyncTask(ci);
                task.execute();
            }

       }

        void onPurchaseFailed(IabResult result, DeveloperPayload dp) {

            int iabResponse = result.getResponse();
            String msg = result.getMessage();
            int statusCode = BillingError.STATUS_PURCHASE_FAIL;

            // A user cancel maps to the cancel status; every other failure, including 7, is
            // reported as a purchase failure with the helper's message.
            if (iabResponse == IabHelper.RESULT_USER_CANCELED) {
                statusCode = BillingError.STATUS_PURCHASE_CANCEL;
            }

            mManager.sendFailInCurrentJob(dp.nhnOrderId,
                    new BillingError(BillingError.STEP_PURCHASE, statusCode, msg));

            // 7: 이미 소유한 항목
            if(iabResponse == 7 && dp.consumable) {
                // For a consumable, the copy already owned is re-confirmed and then consumed in
                // the background, so a later attempt can succeed; this purchase still fails.
                restoreAndConsume(productId);
            }
        }
   }

    private class OnConsumeFinishedListenerImpl implements OnConsumeFinishedListener {
        ConfirmInfoGoogleV3 ci;

        public OnConsumeFinishedListenerImpl(ConfirmInfoGoogleV3 ci) {
            this.ci = ci;
        }

        @Override
        public void onConsumeFinished(SimplePurchase purchase, IabResult result) {
            log.debug("onConsumeFinished " + purchase.mSku + " result:" + result);

            // The record is removed on success or on response 8; any other failure keeps the step
            // 4 record, so the next purchase of the product retries the consume.
            if(result.isSuccess()) {

                log.debug("delete purchase log");
                dbDeleteByOrderId(ci.nhnOrderId);

            } else if (result.getResponse() == 8) {
                log.debug("BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED. delete purchase log");
                dbDeleteByOrderId(ci.nhnOrderId);
            }
        }
    }

    /**
     * Logs each setup result and passes it on to the wrapped listener when there is one.
     */
    private class OnIabsetupFinishedListenerImpl implements OnIabSetupFinishedListener {
        OnIabSetupFinishedListener listener = null;

        public OnIabsetupFinishedListenerImpl(OnIabSetupFinishedListener listener) {
            this.listener = listener;
        }

        @Override
        public void onIabSetupFinished(IabResult result) {
            log.debug("setupIab3 result " + result);

            if (listener != null) {
                listener.onIabSetupFinished(result);
            }
        }
    }

    /**
     * Calls getPurchases off the main thread and re-confirms the owned purchases that pass the
     * filters. onlyConsumable skips non-consumables, a non-empty productId keeps only that sku,
     * and with the defaults every owned purchase is re-confirmed.
     */
    private class RestoreThread extends Thread {

        public boolean onlyConsumable = false;
        public String productId = "";

        @Override
        public void run() {
            log.debug("RestoreThread start");

            GetPurchaseResult result = getPurchases();
            if (result == null || result.isSuccessed() == false) {
                log.debug("restoreConsumableItem result fail");
                return;
            }

            // The cast requires getPurchaseList to return an ArrayList.
            ArrayList<Purchase> list = (ArrayList<Purchase>)result.getPurchaseList();
            if (list == null || list.size() == 0) {
                log.debug("restoreConsumableItem list 0");
                return;
            }

            Iterator<Purchase> it = list.iterator();
            while (it.hasNext()) {
                Purchase purchase = it.next();
                confirmPurchase(purchase);
                // 상품을 소비하는 것은 confirm 성공 후 진행한다.
            }
        }

        public void confirmPurchase(Purchase purchase) {
            DeveloperPayload dp = PayloadUtil.separatePayload(purchase.getDeveloperPayload());
            log.debug(dp.toString());
            if(dp.iabVersion.equals(String.valueOf(2))) {
                // v3로 넘어오면서 v2 는 pass 한다.
                return;
            }

            if(onlyConsumable == true && dp.consumable == false) {
                return;
            }

            if(StringUtils.isEmpty(productId) == false && productId.equals(purchase.getSku()) == false) {
                return;
            }

            log.debug("restoreConsumableItem " + purchase.getSku());

            ConfirmInfoGoogleV3 ci = new ConfirmInfoGoogleV3(dp.confirmUrl,
                                                dp.nhnOrderId,
                                                dp.userId,
                                                purchase.getOriginalJson(),
                                                purchase.getSignature(),
                                                PG.GOOGLE,
                                                String.valueOf(3),
                                                purchase.getSku(),
                                                purchase.getToken(),
                                               dp.consumable);
            // Each restored purchase is stored as step 3 first, so the normal confirm and consume
            // path through onCompleteConfirm finishes it.
            dbInsertOrUpdate(new PurchaseDbData(ci, 3, System.currentTimeMillis()));

            // confirmServerV3 posts to the main looper, because this runs on the restore thread.
            confirmServerV3(ci);
        }
    }
}
