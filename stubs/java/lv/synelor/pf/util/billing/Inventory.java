package lv.synelor.pf.util.billing;

import java.util.HashMap;
import java.util.Map;

/**
 * Part of the billing stand-in: the owned items and store listings that a query found.
 */
public class Inventory {

    private final Map<String, SkuDetails> mSkuDetails = new HashMap<>();
    private final Map<String, Purchase> mPurchases = new HashMap<>();

    void addPurchase(Purchase purchase) {
        mPurchases.put(purchase.getSku(), purchase);
    }

    public boolean hasPurchase(String sku) {
        return mPurchases.containsKey(sku);
    }

    public boolean hasDetails(String sku) {
        return mSkuDetails.containsKey(sku);
    }

    public SkuDetails getSkuDetails(String sku) {
        return mSkuDetails.get(sku);
    }
}
