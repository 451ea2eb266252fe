/*
 * Fades a newly set bitmap in from alpha 0 to 255, but only when the view's last draw had no
 * bitmap; otherwise the bitmap appears at full opacity straight away. onDraw records after each
 * draw whether the frame was empty. setImageBitmap reads that flag to decide whether to start a
 * ValueAnimator, which pushes each animated value into the drawable's alpha and invalidates.
 */
package lv.synelor.pf.ui.shared.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;

import lv.synelor.pf.R;
import lv.synelor.pf.ui.shared.view.asyncimageview.AsyncImageView;

public abstract class AlphaAsyncImageView extends AsyncImageView {
    /**
     * Held so the next setImageBitmap can cancel a fade that is still running.
     */
    protected ValueAnimator mAlphaAnimator;
    protected int mAnimationDuration;
    /**
     * True when the most recent onDraw ran with no bitmap set; this is what arms the fade.
     */
    private boolean mDefaultDrawn;
    private Bitmap mImage;

    public AlphaAsyncImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        onCreate();
    }

    public AlphaAsyncImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        onCreate();
    }

    public AlphaAsyncImageView(Context context) {
        super(context);
        onCreate();
    }

    /**
     * Reads the fade length from animation_duration_short. Each constructor calls it after the
     * superclass constructor.
     */
    public void onCreate() {
        mAnimationDuration = getContext().getResources().getInteger(R.integer.animation_duration_short);
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        mImage = bm;

        // Stops a running fade and restores full opacity, so a replacement bitmap does not keep a
        // partly faded alpha.
        if (mAlphaAnimator != null) {
            mAlphaAnimator.cancel();
            getDrawable().setAlpha(255);
        }

        // Fades only when going from an empty frame to an image. Two bitmaps set before any draw
        // still fade, because the flag only changes in onDraw.
        if (mImage != null && mDefaultDrawn) {
            getDrawable().setAlpha(0);
            mAlphaAnimator = ValueAnimator.ofInt(0, 255);
            mAlphaAnimator.setDuration(mAnimationDuration);
            mAlphaAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    Integer alpha = (Integer) animation.getAnimatedValue();
                    getDrawable().setAlpha(alpha);
                    invalidate();
                }
            });
            mAlphaAnimator.start();
        }

        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        mDefaultDrawn = mImage == null;
    }
}
