/*
 * Collects the receipts and signatures to restore in two parallel lists, along with the IAB
 * version sent with them.
 */
package jp.quatenex.common.android.billing.restore.model;

import java.util.ArrayList;
import java.util.List;

public class RestoreReceipt {
    public List<String> receipts;
    public List<String> signatures;
    public String iabVersion;


    public RestoreReceipt(String iabVersion) {
        this.receipts = new ArrayList<String>();
        this.signatures = new ArrayList<String>();
        this.iabVersion = iabVersion;
    }

    /**
     * Adding both values together keeps receipts.get(i) paired with signatures.get(i). Direct
     * edits to the public lists must keep the two lists the same length.
     */
    public void addReceiptInfo(String receipt, String signature){
        receipts.add(receipt);
        signatures.add(signature);
    }


    @Override
    public String toString() {
        return "RestoreReceipt [receipt=" + receipts + ", signature=" + signatures + ", iabVersion="
                + iabVersion + "]";
    }
}
