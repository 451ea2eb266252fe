/*
 * Registers an AppoDealProvider with the Ads instance when an activity is created. The provider is
 * built from that activity, and the Ads instance is obtained for it. The other lifecycle callbacks
 * do nothing.
 */
package lv.synelor.pf.ui.shared.util.listener;

import android.app.Activity;
import android.os.Bundle;

import lv.synelor.pf.ad.Ads;
import lv.synelor.pf.ad.AppoDealProvider;

/**
 * Appo Deal {@link ActivityListener}.
 *
 */
public class AppoDealListener implements ActivityListener {

    @Override
    public void onCreate(Activity activity, Bundle savedInstanceState) {
        Ads.get(activity).registerProvider(new AppoDealProvider(activity));
    }

    @Override
    public void onStart(Activity activity) {
    }

    @Override
    public void onResume(Activity activity) {
    }

    @Override
    public void onPause(Activity activity) {
    }

    @Override
    public void onStop(Activity activity) {
    }

    @Override
    public void onDestroy(Activity activity) {
    }

    @Override
    public boolean onBackPressed(Activity activity) {
        // Returning false lets other listeners and the activity still handle the back press.
        return false;
    }
}
