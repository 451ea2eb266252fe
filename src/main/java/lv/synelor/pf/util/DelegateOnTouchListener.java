/*
 * Forwards each touch on the view it is attached to onto a delegate view. The forwarded event is
 * rebuilt so it lands at the delegate's centre, and the delegate's own touch handling then runs.
 */
package lv.synelor.pf.util;

import android.view.MotionEvent;
import android.view.View;

/**
 * Useful helper class that helps to delegate touch events to non-clickable elements
 */
public class DelegateOnTouchListener implements View.OnTouchListener {

    private View mDelegateView;

    public DelegateOnTouchListener(View delegateView) {

        mDelegateView = delegateView;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        // Keeps the timing, action and meta state but moves the position to the delegate's centre.
        // For example, a 200x80 delegate gets (100, 40), so the event falls inside its bounds
        // wherever the source was touched.
        final MotionEvent devent = MotionEvent.obtain(event.getDownTime(),
                                                      event.getEventTime(),
                                                      event.getAction(),
                                                      mDelegateView.getMeasuredWidth() / 2,
                                                      mDelegateView.getMeasuredHeight() / 2,
                                                      event.getMetaState());
        // The delegate's answer becomes this listener's consumed result for the original touch.
        return mDelegateView.onTouchEvent(devent);
    }
}
