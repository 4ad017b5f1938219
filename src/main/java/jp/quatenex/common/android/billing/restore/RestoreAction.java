/*
 * Template for restoring earlier purchases, in which subclasses supply the onStartRestore and
 * onPostRestore hooks. restorePurchase stores the context, listener and request, then calls
 * onStartRestore. confirmRestore sends the gathered receipts to a RestoreAsynTask that receives
 * this action. onSuccess and onFail wrap the outcome in a RestoreResult and pass it to onFinish.
 * onFinish runs onPostRestore, replaces any error message with localized text, and notifies the
 * listener.
 */
package jp.quatenex.common.android.billing.restore;

import android.content.Context;

import java.util.List;

import jp.quatenex.common.android.billing.BillingError;
import jp.quatenex.common.android.billing.api.task.RestoreAsynTask;
import jp.quatenex.common.android.billing.commons.BillingLog;
import jp.quatenex.common.android.billing.commons.LocaleFlag;
import jp.quatenex.common.android.billing.language.Messages;
import jp.quatenex.common.android.billing.language.MessagesFactory;
import jp.quatenex.common.android.billing.restore.model.RestoreProduct;
import jp.quatenex.common.android.billing.restore.model.RestoreReceipt;
import jp.quatenex.common.android.billing.restore.model.RestoreRequest;
import jp.quatenex.common.android.billing.restore.model.RestoreResult;

public abstract class RestoreAction {
    /**
     * The logger is static, so all restore actions share it.
     */
    private static BillingLog log = new BillingLog("billing");

    protected Context context;           // method param context

    private RestoreActionListener listener = null;
    /**
     * Must be set before an error is finished, because getErrorMessage reads its locale.
     */
    public RestoreRequest restoreRequest;

    public interface RestoreActionListener {
        void onFinishRestore(RestoreResult result);
    }

    //////////////////////
    // hook method ///////
    //////////////////////
    protected abstract void onStartRestore();

    protected abstract void onPostRestore();

    //////////////////////
    // common method /////
    //////////////////////

    public void restorePurchase(Context context, RestoreActionListener listener,
                                RestoreRequest restoreRequest) {
        // Each call overwrites these fields, so one instance tracks only one restore at a time.
        this.context = context;
        this.listener = listener;
        this.restoreRequest = restoreRequest;
        onStartRestore();
    }

    /**
     * Expects restorePurchase to have run already, so the later result has a request and a
     * listener to use.
     */
    protected void confirmRestore(RestoreReceipt restoreReceipt) {
        log.debug("confirmRestore ");
        RestoreAsynTask restoreAsynTask = new RestoreAsynTask(this, restoreReceipt);
        restoreAsynTask.execute(new Void[]{});
    }

    /**
     * 회복 결제 성공시 결과
     *
     * @param products
     * @param returnParam
     */
    public void onSuccess(List<RestoreProduct> products, String returnParam) {
        onFinish(new RestoreResult(products, returnParam));
    }

    /**
     * 회복 실패시 결과
     *
     * @param step
     * @param status
     * @param statusMessage
     */
    public void onFail(int step, int status, String statusMessage) {
        BillingError error = new BillingError(step, status, statusMessage);
        onFinish(new RestoreResult(error));
    }

    /**
     * Same as the overload above, but builds the error from a reason key and value instead of a
     * message.
     */
    public void onFail(int step, int status, String reasonKey, String reasonValue){
        BillingError error = new BillingError(step, status, reasonKey, reasonValue);
        onFinish(new RestoreResult(error));
    }


    /**
     * 회복 성공 혹은 실패시 결과 통지
     *
     * @param result
     */
    protected void onFinish(RestoreResult result) {
        // The hook runs before the result is delivered, on both success and failure.
        onPostRestore();
        if (!result.result) {
            // Replaces whatever message was given to onFail with localized text, so the listener
            // never sees the raw message.
            result.error.statusMessage = getErrorMessage(result.error);
        }

        // When there is no listener, the result is only logged and then dropped.
        if (listener == null) {
            log.error("RestoreAction onFinish listener null");
        } else {
            listener.onFinishRestore(result);
        }
    }

    protected String getErrorMessage(BillingError error) {
        Messages msg = MessagesFactory.getMessages(LocaleFlag.getInstance(restoreRequest.locale));
        String errorMsg;
        // For example, status 121 maps to the Market app text and 491 to the network text. Any
        // other status, such as 292, gets the generic restore-failed text.
        switch (error.status) {
            case 121:
                errorMsg = msg.getError121();
                break;
            case 491:
                errorMsg = msg.getErrorNetwork();
                break;
            default:
                errorMsg = msg.getRestoreFail();
                break;
        }

        return errorMsg;
    }
}
