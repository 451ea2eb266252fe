/*
 * Fans each activity callback out to a fixed list of listeners, in the order given to the
 * constructor, so several ActivityListener objects can be attached as one.
 */
package lv.synelor.pf.ui.shared.util;

import android.app.Activity;
import android.os.Bundle;

import lv.synelor.pf.ui.shared.util.listener.ActivityListener;

public class CombineActivityListener implements ActivityListener {

    /**
     * Replaced by the constructor's varargs array; calling the constructor with no arguments
     * leaves an empty array, and then every callback does nothing.
     */
    private ActivityListener[] mListeners = {};

    public CombineActivityListener(ActivityListener... listeners) {
        this.mListeners = listeners;
    }

    @Override
    public void onCreate(Activity activity, Bundle savedInstanceState) {
        // Lifecycle calls go to every listener, with no early exit.
        for (ActivityListener l : mListeners) {
            l.onCreate(activity, savedInstanceState);
        }
    }

    @Override
    public void onStart(Activity activity) {
        for (ActivityListener l : mListeners) {
            l.onStart(activity);
        }
    }

    @Override
    public void onResume(Activity activity) {
        for (ActivityListener l : mListeners) {
            l.onResume(activity);
        }
    }

    @Override
    public boolean onBackPressed(Activity activity) {
        // Stays false when there are no listeners or none of those consulted returns true, and
        // becomes true as soon as one does.
        boolean newResult = false;
        // The first listener that handles the back press stops the later ones from seeing it.
        for (ActivityListener l : mListeners) {
            boolean lResult = l.onBackPressed(activity);
            if (!newResult && lResult) {
                newResult = true;
                break;
            }
        }

        return newResult;
    }

    @Override
    public void onPause(Activity activity) {
        for (ActivityListener l : mListeners) {
            l.onPause(activity);
        }
    }

    @Override
    public void onStop(Activity activity) {
        for (ActivityListener l : mListeners) {
            l.onStop(activity);
        }
    }

    @Override
    public void onDestroy(Activity activity) {
        for (ActivityListener l : mListeners) {
            l.onDestroy(activity);
        }
    }
}
