/*
 * A base fragment offering hooks that subclasses override. Local broadcasts for the action types
 * passed to registerForBroadcasts are delivered to onLocalIntent, and one shared receiver is
 * removed in onDestroy. The action bar controller is reached through the host activity, which must
 * implement UIHelperProvider.
 */
package lv.synelor.pf.ui.shared;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;

import lv.synelor.pf.ui.main.ActionBarController;
import lv.synelor.pf.ui.main.UIHelperProvider;
import lv.synelor.pf.ui.shared.util.Fragments;

public abstract class BaseFragment extends Fragment {

    private boolean mRegistered;

    private BroadcastReceiver mLocalIntentReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            onLocalIntent(intent);
        }

    };

    /**
     * Each type registers the same receiver with its own filter. Calling this with no types leaves
     * the flag false, so onDestroy does nothing.
     */
    protected void registerForBroadcasts(String... types) {
        for (String type : types) {
            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mLocalIntentReceiver, new IntentFilter(type));
            mRegistered = true;
        }
    }

    protected void onLocalIntent(Intent intent) {

    }

    /**
     * Returns false unless a subclass overrides it.
     */
    public boolean onBackPressed() {
        return false;
    }

    public void onPrepareActionBarItems(ActionBarController.ActionBarItems items) {

    }

    public final ActionBarController getActionBarController() {
        // Returns null when detached. It throws ClassCastException if the host activity does not
        // implement UIHelperProvider.
        return getActivity() != null ? ((UIHelperProvider) getActivity()).getUIHelper().getActionBarController() : null;
    }

    public String getName() {
        return getClass().getSimpleName();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mRegistered) {
            // One unregister call removes every filter registered for this receiver.
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mLocalIntentReceiver);
            mRegistered = false;
        }
    }

    public <L> L getParentListener(Class<L> listenerClass) {
        return Fragments.getParentListener(this, listenerClass);
    }

}
