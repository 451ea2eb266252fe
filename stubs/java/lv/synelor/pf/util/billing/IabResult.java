package lv.synelor.pf.util.billing;

/**
 * Part of the billing stand-in: the outcome of a billing call.
 */
public class IabResult {

    private final int mResponse;

    public IabResult(int response) {
        mResponse = response;
    }

    public boolean isSuccess() {
        return mResponse == IabHelper.BILLING_RESPONSE_RESULT_OK;
    }
}
