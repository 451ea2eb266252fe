/*
 * Watches touch events for exactly four simultaneous pointers. If that holds until a five-second
 * TimerTask fires, a growing heart drawable is set as the container's background. Any other
 * pointer count cancels the pending task, and lifting the last single pointer starts the delayed
 * shrink, after which the background is cleared. The timer task runs off the UI thread, so view
 * changes are posted to the container.
 */
package lv.synelor.pf.ui.shared.util;

import android.animation.Animator;
import android.view.MotionEvent;
import android.view.View;

import java.util.Timer;
import java.util.TimerTask;

import lv.synelor.pf.ui.shared.graphics.HeartBitmapDrawable;
import lv.synelor.tools.ui.util.animation.SimpleAnimatorListener;

/**
 * Easter egg controller tracks {@link MotionEvent} events. If
 * {@link #TRIGGER_POINTER_COUNT} pointers have been active for at least
 * {@link #TOUCH_DELAY}, a heart drawable is shown as the container background.
 * It is hidden again when a single pointer is released.
 * 
 */
public final class EasterEggController {
    private static final int TRIGGER_POINTER_COUNT = 4; // four fingers are
                                                        // required to trigger
                                                        // the easter egg
    private static final int TOUCH_DELAY = 5000; // time in milliseconds

    public interface CounterListener {
        public void onCounterSuccess();
    }

    private final Timer mTimer = new Timer();
    /**
     * Non-null only while a countdown is pending; this keeps repeated four-pointer events, such as
     * moves, from scheduling more tasks.
     */
    private CountdownTask mCountdownTask;
    private final View mTopContainerView;

    private HeartBitmapDrawable mHeartBitmapDrawable;
    /**
     * Set and cleared inside runnables posted to the container, not at the moment show or hide is
     * called.
     */
    boolean mDrawableShowing;

    public EasterEggController(View topContainerView) {
        mTopContainerView = topContainerView;
    }

    public final void registerMotionEvent(MotionEvent event) {
        if (event.getPointerCount() == TRIGGER_POINTER_COUNT) {
            if (mCountdownTask == null) {
                mCountdownTask = new CountdownTask();
                mTimer.schedule(mCountdownTask, TOUCH_DELAY);
            }
        } else {
            // Dropping below or rising above four pointers cancels the countdown, so the fingers
            // must stay down for the whole delay.
            reset();
            if (event.getPointerCount() == 1) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_OUTSIDE:
                        hideHeartDrawable();
                        break;
                    default:
                        break;
                }
            }
        }
    }

    public final void reset() {
        if (mCountdownTask != null) {
            // Cancelling the task leaves the shared Timer usable for the next schedule.
            mCountdownTask.cancel();
            mCountdownTask = null;
        }
    }

    protected final void showHeartDrawable() {
        if (!mDrawableShowing) {

            if (mHeartBitmapDrawable == null) {
                mHeartBitmapDrawable = new HeartBitmapDrawable(mTopContainerView.getContext());
            }

            // Called from the Timer thread, so the background change and the grow animation run on
            // the view's thread, sized to the container's measured size.
            mTopContainerView.post(new Runnable() {

                @Override
                public void run() {
                    mTopContainerView.setBackgroundDrawable(mHeartBitmapDrawable);
                    mHeartBitmapDrawable.animateHeartGrow(mTopContainerView.getMeasuredWidth(),
                            mTopContainerView.getMeasuredHeight());
                    mDrawableShowing = true;
                }
            });
        }
    }

    protected final void hideHeartDrawable() {
        if (mDrawableShowing) {
            // Once the shrink finishes the drawable is dropped, so the next show builds a new one.
            mHeartBitmapDrawable.animateHeartShrink(new SimpleAnimatorListener() {

                @Override
                public void onAnimationEnd(Animator animator) {
                    mHeartBitmapDrawable = null;
                    mTopContainerView.post(new Runnable() {

                        @Override
                        public void run() {
                            mTopContainerView.setBackgroundDrawable(null);
                            mDrawableShowing = false;
                        }
                    });
                }
            });
        }
    }

    private final class CountdownTask extends TimerTask {

        @Override
        public void run() {
            showHeartDrawable();
        }
    }
}
