/*
 * A spinner that draws the ic_gear drawable twice, rotated by the same angle in opposite
 * directions around the view's center. SpinHandler drives it by adding 3 degrees and invalidating
 * every 80 ms, which is 120 passes or 9.6 s per full turn. The loop stops itself once the view is
 * no longer shown, and onVisibilityChanged restarts it when the view becomes VISIBLE again.
 * mRotation is the only state that the handler and onDraw share.
 */
package lv.synelor.pf.ui.shared.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import java.lang.ref.WeakReference;

import lv.synelor.pf.R;

public class GearsProgressView extends View {
    /**
     * Field initializers run before the constructor bodies, so this is already set when onCreate
     * sends the first message. A Handler made without a Looper binds to the Looper of the thread
     * that constructs the view.
     */
    private final Handler mSpinHandler = new SpinHandler(this);
    private Drawable mGearDrawable;
    private int mRotation;

    public GearsProgressView(Context context) {
        super(context);
        onCreate();
    }

    public GearsProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        onCreate();
    }

    public GearsProgressView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        onCreate();
    }

    /**
     * The message sent here does nothing if the view is not yet shown; the loop then waits for
     * onVisibilityChanged.
     */
    public void onCreate() {
        mGearDrawable = getResources().getDrawable(R.drawable.ic_gear);
        // A partly transparent gear, at 180 of 255 alpha.
        mGearDrawable.setAlpha(180);
        mSpinHandler.sendEmptyMessage(0);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (getVisibility() == VISIBLE) {
            int width = getMeasuredWidth();
            int height = getMeasuredHeight();

            // The drawable is stretched to the full measured size rather than kept at its
            // intrinsic size.
            mGearDrawable.setBounds(0, 0, width, height);

            canvas.save();
            canvas.rotate(mRotation, width * 0.5f, height * 0.5f);
            mGearDrawable.draw(canvas);
            canvas.restore();

            canvas.save();
            canvas.rotate(-mRotation, width * 0.5f, height * 0.5f);
            mGearDrawable.draw(canvas);
            canvas.restore();

            super.onDraw(canvas);
        }

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int specWidth = MeasureSpec.getSize(widthMeasureSpec);
        int specHeight = MeasureSpec.getSize(heightMeasureSpec);

        // UNSPECIFIED uses this size, AT_MOST caps it by the spec, and EXACTLY takes the spec as
        // is. Example: with a size of 48 px, an AT_MOST width of 200 measures 48 and an EXACTLY
        // width of 200 measures 200.
        int size = getContext().getResources().getDimensionPixelSize(R.dimen.gear_progress_size);
        int drawableWidth = size;
        int drawableHeight = size;

        int width = specWidth;
        int height = specHeight;

        int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);

        if (widthSpecMode == MeasureSpec.UNSPECIFIED) {
            width = drawableWidth;
        } else if (widthSpecMode == MeasureSpec.AT_MOST) {
            width = Math.min(specWidth, drawableWidth);
        }

        if (heightSpecMode == MeasureSpec.UNSPECIFIED) {
            height = drawableHeight;
        } else if (heightSpecMode == MeasureSpec.AT_MOST) {
            height = Math.min(specHeight, drawableHeight);
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // The hasMessages check prevents a second loop, which would double the spin speed.
        if (visibility == VISIBLE && !mSpinHandler.hasMessages(0)) {
            mSpinHandler.sendEmptyMessage(0);
        }
    }

    private static final class SpinHandler extends Handler {
        private static final int PASS_ROTATION = 3;
        private static final int PASS_DELAY = 80;
        /**
         * Held weakly so that queued messages do not keep the view reachable after it is dropped.
         */
        private final WeakReference<GearsProgressView> mProgressViewRef;

        public SpinHandler(GearsProgressView progressView) {
            mProgressViewRef = new WeakReference<>(progressView);
        }

        @Override
        public void handleMessage(Message msg) {
            GearsProgressView progressView = mProgressViewRef.get();
            // When the view is gone or not shown, no further message is queued, so the loop ends
            // here.
            if (progressView != null && progressView.isShown()) {
                progressView.mRotation += PASS_ROTATION;
                // Keeps the angle within 1 to 360, for example 360 + 3 = 363 wraps to 3.
                if (progressView.mRotation > 360) {
                    progressView.mRotation -= 360;
                }
                progressView.invalidate();

                sendEmptyMessageDelayed(0, PASS_DELAY);
            }
        }
    }
}
