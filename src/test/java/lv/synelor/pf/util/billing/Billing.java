package lv.synelor.pf.util.billing;

/**
 * The tests' side of the billing stand-in: the user pays for an item.
 */
public final class Billing {

    public static void pay(String sku) {
        IabHelper.sOwnedSkus.add(sku);
    }

    public static void reset() {
        IabHelper.sOwnedSkus.clear();
    }
}
