package jp.quatenex.common.android.billing.google.iab3;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Represents an inventory of purchases, keyed by SKU.
 */
public class Inventory {
    /**
     * Keyed by SKU, so adding a second purchase with the same SKU replaces the first.
     */
    Map<String, Purchase> mPurchaseMap = new HashMap<String, Purchase>();
    
    /** Returns purchase information for a given product, or null if there is no purchase. */
    public Purchase getPurchase(String sku) {
        return mPurchaseMap.get(sku);
    }

    /** Returns whether a purchase exists for the given product. */
    public boolean hasPurchase(String sku) {
        return mPurchaseMap.containsKey(sku);
    }

    /**
     * Both list getters return fresh copies; editing them leaves the map unchanged.
     */
    public List<String> getAllOwnedSkus() {
        return new ArrayList<String>(mPurchaseMap.keySet());
    }

    public List<Purchase> getAllPurchases() {
        return new ArrayList<Purchase>(mPurchaseMap.values());
    }

    /**
     * A purchase whose SKU is null is stored under the null key, which HashMap permits.
     */
    public void addPurchase(Purchase p) {
        mPurchaseMap.put(p.getSku(), p);
    }
}
