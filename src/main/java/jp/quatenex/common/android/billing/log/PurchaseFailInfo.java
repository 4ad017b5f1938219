/*
 * Mutable record of one failed purchase. Its public fields are filled in one by one before it is
 * passed to BillingLogManager.sendFailLog.
 */
package jp.quatenex.common.android.billing.log;

import java.util.HashMap;
import java.util.Map;

public class PurchaseFailInfo {
    public String userHash;
    public String orderId;
    // receipt
    public String receipt;
    public String productId;
    public long issueTime;
    // status code
    public String statusCode;
    public String statusMsg;
    public String confirmUrl;
    public String pgCode;
    public String iabVersion;

    /**
     * Stays null until the first addExtraData call, so toString prints extras=null for a record
     * without extras.
     */
    public Map<String, String> extras = null;

    public PurchaseFailInfo() {
    }

    /**
     * Creates the map lazily. Adding a duplicate key replaces the earlier value.
     */
    public void addExtraData(String key, String value) {
        if(extras == null) {
            extras = new HashMap<String, String>();
        }

        extras.put(key, value);
    }

    @Override
    public String toString() {
        return "PurchaseFailInfo [userHash=" + userHash + ", orderId=" + orderId + ", receipt=" + receipt + ", productId="
                + productId + ", issueTime=" + issueTime + ", statusCode=" + statusCode + ", statusMsg=" + statusMsg
                + ", confirmUrl=" + confirmUrl + ", pgCode=" + pgCode + ", iabVersion=" + iabVersion
                + ", extras=" + extras + "]";
    }
}
