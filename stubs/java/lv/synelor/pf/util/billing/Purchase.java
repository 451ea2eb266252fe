package lv.synelor.pf.util.billing;

/**
 * Part of the billing stand-in: an owned item.
 */
public class Purchase {

    private final String mSku;

    Purchase(String sku) {
        mSku = sku;
    }

    public String getSku() {
        return mSku;
    }
}
