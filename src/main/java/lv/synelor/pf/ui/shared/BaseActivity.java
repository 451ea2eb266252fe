/*
 * Shared base for the app's activities. Each lifecycle callback forwards to one
 * CombineActivityListener wrapping an AppoDealListener: after super on the way up, before super on
 * the way down. Start and stop also open and close the analytics session. An IabHelper is created
 * in onCreate, set up asynchronously, fed activity results and disposed in onDestroy. Back presses
 * go to the listener first and reach backPressed only when it does not consume them.
 */
package lv.synelor.pf.ui.shared;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import lv.synelor.pf.ui.shared.util.CombineActivityListener;
import lv.synelor.pf.ui.shared.util.listener.ActivityListener;
import lv.synelor.pf.ui.shared.util.listener.AppoDealListener;
import lv.synelor.pf.util.analytics.AnalyticsAdapter;
import lv.synelor.pf.util.billing.IabHelper;
import lv.synelor.pf.util.billing.IabResult;

/**
 * Base of the app's activities: drives the activity listeners and the analytics session, sets up
 * billing, and routes back presses through the listeners to {@link #backPressed()}.
 */
public abstract class BaseActivity extends FragmentActivity implements BillingActivity {

    private static final String BILLING_PUBLIC_KEY = "YOUR_BILLING_PUBLIC_KEY";

    private final ActivityListener mActivityListener = new CombineActivityListener(new AppoDealListener());

    private IabHelper mBillingHelper;

    private boolean mBillingAvailable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mBillingHelper = new IabHelper(this, BILLING_PUBLIC_KEY);
        // Setup finishes asynchronously: isBillingAvailable reports false until this callback
        // runs, and stays false if setup failed.
        mBillingHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(IabResult result) {
                mBillingAvailable = result.isSuccess();
            }
        });
        mActivityListener.onCreate(this, savedInstanceState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        mActivityListener.onStart(this);
        AnalyticsAdapter.onActivityStart(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mActivityListener.onResume(this);
    }

    @Override
    protected void onPause() {
        mActivityListener.onPause(this);
        super.onPause();
    }

    @Override
    protected void onStop() {
        mActivityListener.onStop(this);
        AnalyticsAdapter.onActivityStop(this);
        super.onStop();
    }

    @Override
    public void onDestroy() {
        mActivityListener.onDestroy(this);
        // Disposed after the listener has seen onDestroy, so the listener can still reach the
        // helper there.
        mBillingHelper.dispose();
        super.onDestroy();
    }

    /**
     * Purchases report back through the activity result, so it goes to the billing helper as well.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        mBillingHelper.handleActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public final void onBackPressed() {
        // The listener returns true when it consumed the press, and then nothing else runs.
        if (!mActivityListener.onBackPressed(this)) {
            backPressed();
        }
    }

    /**
     * What back does once no listener took it; by default the activity's own back.
     */
    public void backPressed() {
        // Subclasses override this instead of the final onBackPressed; this default performs the
        // activity's normal back.
        super.onBackPressed();
    }

    @Override
    public IabHelper getBillingHelper() {
        return mBillingHelper;
    }

    @Override
    public boolean isBillingAvailable() {
        return mBillingAvailable;
    }
}
