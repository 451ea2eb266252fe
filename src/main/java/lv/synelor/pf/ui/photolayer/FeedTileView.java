/*
 * A square image tile that draws a faint white placeholder inside its padding. It fades a newly
 * set bitmap in from transparent to opaque, but only when the previous frame was drawn without an
 * image. onDraw records whether an image was present, and setImageBitmap uses that flag to choose
 * between fading in and showing the image at once. The view itself listens to its alpha animator,
 * applying each value to the drawable and dropping the animator when it ends.
 */
package lv.synelor.pf.ui.photolayer;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.widget.ImageView;

import lv.synelor.pf.R;

public class FeedTileView extends ImageView implements ValueAnimator.AnimatorUpdateListener, Animator.AnimatorListener {

    private boolean mDefaultDrawn;

    private Bitmap mImage;

    /**
     * White at alpha 24 out of 255, used as the placeholder fill.
     */
    private Paint mBackgroundPaint = new Paint() {
        {
            setColor(Color.WHITE);
            setAlpha(24);
        }
    };

    protected ValueAnimator mAlphaAnimator;

    /**
     * Read from resources while the view is being constructed.
     */
    protected int mAnimationDuration = getContext().getResources().getInteger(R.integer.animation_duration_normal);

    // Constructors -----------------------------------------------------------

    public FeedTileView(Context context) {
        super(context);
    }

    // ImageView Overrides ----------------------------------------------------

    @Override
    public void setImageBitmap(Bitmap image) {
        super.setImageBitmap(image);
        mImage = image;
        // A fade still in progress is cancelled and the drawable restored to full opacity before
        // the new image is handled.
        if (mAlphaAnimator != null) {
            mAlphaAnimator.cancel();
            getDrawable().setAlpha(0xFF);
        }
        // For example, if a tile was drawn empty and a bitmap then arrives, the image fades in. If
        // the bitmap is set before the first draw, or replaces an image already shown, it appears
        // immediately.
        if (mImage != null && mDefaultDrawn) {
            getDrawable().setAlpha(0);
            mAlphaAnimator = ValueAnimator.ofInt(0, 0xFF);
            mAlphaAnimator.setDuration(mAnimationDuration);
            mAlphaAnimator.addUpdateListener(this);
            mAlphaAnimator.addListener(this);
            mAlphaAnimator.start();
        }
        invalidate();
    }

    // ValueAnimator.AnimatorUpdateListener ------------

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // The animated value runs from 0 to 255 and is applied directly as drawable alpha.
        Integer value = (Integer) animation.getAnimatedValue();
        getDrawable().setAlpha(value);
        invalidate();
    }

    // Animator.AnimatorListener ----------------------------------------------

    @Override
    public void onAnimationStart(Animator animation) {

    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // Clearing the field lets the next setImageBitmap skip its cancel-and-restore step.
        mAlphaAnimator = null;
    }

    @Override
    public void onAnimationCancel(Animator animation) {

    }

    @Override
    public void onAnimationRepeat(Animator animation) {

    }

    // Overrides --------------------------------------------------------------

    @Override
    protected void onDraw(Canvas canvas) {
        // The placeholder is drawn when no animator is held or while a fade is running.
        if (mAlphaAnimator == null || mAlphaAnimator.isRunning()) {
            canvas.drawRect(getPaddingLeft(), getPaddingTop(), getMeasuredWidth() - getPaddingRight(), getMeasuredHeight() - getPaddingBottom(), mBackgroundPaint);
        }
        super.onDraw(canvas);
        // True only if this frame was drawn with no bitmap set.
        mDefaultDrawn = mImage == null;
    }

    /**
     * Because the width spec is reused, any height set in the layout is ignored.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Square tile: height follows width
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }

}
