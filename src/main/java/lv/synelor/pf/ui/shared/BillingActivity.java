/*
 * A contract for activities that expose an IabHelper and whether billing is available.
 */
package lv.synelor.pf.ui.shared;

import lv.synelor.pf.util.billing.IabHelper;

public interface BillingActivity {

    IabHelper getBillingHelper();

    boolean isBillingAvailable();

}
