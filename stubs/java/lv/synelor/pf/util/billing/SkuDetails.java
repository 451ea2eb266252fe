package lv.synelor.pf.util.billing;

/**
 * Part of the billing stand-in: an item's store listing. The stand-in's store lists none.
 */
public class SkuDetails {

    private String mPrice;

    public String getPrice() {
        return mPrice;
    }
}
