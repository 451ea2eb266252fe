/*
 * ViewPager that catches any exception thrown while deciding whether to intercept a touch, logs it
 * and reports the touch as not intercepted.
 */
package lv.synelor.tools.ui.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import lv.synelor.tools.util.Logger;

/**
 * ViewPager implementation which catches exceptions
 * (logs them instead of app crash)
 */
public class StableViewPager extends ViewPager {

    private static final String LOGTAG = Logger.makeLogTag(StableViewPager.class);

    public StableViewPager(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public StableViewPager(Context context) {
        super(context);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean result = false;
        try {
            // Only interception is guarded; touch handling after interception stays as in
            // ViewPager.
            result = super.onInterceptTouchEvent(ev);
        } catch (Exception e) {
            Logger.e(LOGTAG, "ViewPager throwed an error on touch", e);
        }
        // False after a failure lets the event go on to the child views.
        return result;
    }
}
