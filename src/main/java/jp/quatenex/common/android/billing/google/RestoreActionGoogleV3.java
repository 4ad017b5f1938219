/*
 * Restores Google Play purchases by reading every purchase the store still lists for the user and
 * sending all their receipts and signatures together to confirmRestore. It needs the GOOGLE plugin
 * to be registered with version 3 billing available; each failure before that point ends the
 * restore through onFail.
 */
package jp.quatenex.common.android.billing.google;

import java.util.ArrayList;
import java.util.Iterator;

import jp.quatenex.common.android.billing.PG;
import jp.quatenex.common.android.billing.commons.BillingLog;
import jp.quatenex.common.android.billing.google.iab3.GetPurchaseResult;
import jp.quatenex.common.android.billing.google.iab3.Purchase;
import jp.quatenex.common.android.billing.restore.RestoreAction;
import jp.quatenex.common.android.billing.restore.model.RestoreReceipt;

public class RestoreActionGoogleV3 extends RestoreAction {
    private static BillingLog log = new BillingLog("billing_plugin_google");

    @Override
    protected void onStartRestore() {
        BillingManagerGooglePlugin plugin = (BillingManagerGooglePlugin)PG.GOOGLE.getPlugin();
        if (plugin == null) {
            onFail(1, 1, "plugin_is_null");
            return;
        }

        // Any nonzero support code fails the restore with the same reason.
        if (plugin.isV3BillingSupported() != 0) {
            onFail(1, 1, "billing_supported_fail");
            return;
        }

        GetPurchaseResult result = plugin.getPurchases();
        if (result == null || result.isSuccessed() == false) {
            log.debug("onStartRestore getPurchases result fail");
            onFail(3, 1, "getPurchases_fail");
            return;
        }

        ArrayList<Purchase> list = (ArrayList<Purchase>)result.getPurchaseList();
        // An empty list ends the restore as a success with no receipts, not as a failure.
        if (list == null || list.size() == 0) {
            log.debug("onStartRestore list 0");
            onSuccess(new ArrayList<>(), restoreRequest.returnParam);
            return;
        }

        // The receipt batch is tagged with billing version "3", the same version written into
        // purchase payloads.
        RestoreReceipt rr = new RestoreReceipt(String.valueOf(3));
        Iterator<Purchase> it = list.iterator();
        while (it.hasNext()) {
            Purchase purchase = it.next();
            rr.addReceiptInfo(purchase.getOriginalJson(), purchase.getSignature());
        }

        confirmRestore(rr);
    }

    @Override
    protected void onPostRestore() {
    }
}
