/*
 * Draws a heart-shaped window onto a content image. A mask bitmap is centered and scaled by an
 * animated factor, the content is composited only where the mask has pixels, and a shadow bitmap
 * is drawn over it with the same transform. The content matrix center-crops the content to the
 * bounds and is recomputed on every setBounds call. animateHeartGrow and animateHeartShrink each
 * replace the single ValueAnimator, whose updates write mMaskScale and trigger a redraw.
 */
package lv.synelor.pf.ui.shared.graphics;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.OvershootInterpolator;

import lv.synelor.pf.R;

public class HeartBitmapDrawable extends Drawable implements ValueAnimator.AnimatorUpdateListener {

    private static final int HEART_ANIM_DUR = 350;
    private static final int HEART_SHRINK_DELAY = 2000;

    private final Bitmap mMaskedBitmap;
    private final Bitmap mMaskBitmap;
    private final Bitmap mMaskShadowBitmap;
    private final Matrix mMaskedBitmapMatrix = new Matrix();
    private final Paint mBitmapPaint;

    private ValueAnimator mMaskScaleAnimator;
    /**
     * Starts at 0, so nothing from the mask shows until a grow animation runs.
     */
    private float mMaskScale = 0.0f;
    private final Matrix mMaskMatrix = new Matrix();

    public HeartBitmapDrawable(Context context) {
        mMaskedBitmap = ((BitmapDrawable) context.getResources().getDrawable(R.drawable.ee_heart_content))
                .getBitmap();
        mMaskBitmap = ((BitmapDrawable) context.getResources().getDrawable(R.drawable.ee_heart_mask))
                .getBitmap();
        mMaskShadowBitmap = ((BitmapDrawable) context.getResources().getDrawable(R.drawable.ee_heart_mask_shadow))
                .getBitmap();

        mBitmapPaint = new Paint(0);
        mBitmapPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
    }

    @Override
    public void draw(Canvas canvas) {
        // The offscreen layer makes SRC_IN combine the content only with the mask drawn in this
        // layer, not with whatever is already on the canvas.
        canvas.saveLayer(0, 0, getBounds().right, getBounds().bottom, null, Canvas.ALL_SAVE_FLAG);

        // This is integer division, so an odd size difference drops the half pixel before
        // centering.
        final float x = (getBounds().width() - mMaskBitmap.getWidth()) / 2;
        final float y = (getBounds().height() - mMaskBitmap.getHeight()) / 2;
        mMaskMatrix.setTranslate(x, y);
        // Scaling is applied before the translation and pivots on the mask's own center, so the
        // heart grows outward from the middle of the bounds.
        mMaskMatrix.preScale(mMaskScale, mMaskScale, mMaskBitmap.getWidth() / 2, mMaskBitmap.getHeight() / 2);

        canvas.drawBitmap(mMaskBitmap, mMaskMatrix, null);
        canvas.drawBitmap(mMaskedBitmap, mMaskedBitmapMatrix, mBitmapPaint);
        canvas.restore();

        // the shadow reuses the mask matrix from the masked pass
        canvas.drawBitmap(mMaskShadowBitmap, mMaskMatrix, null);
    }

    private final void updateBitmapMatrix() {
        final Rect drawableBounds = getBounds();

        // Center-crop: the larger scale makes the content cover both dimensions, and the overflow
        // is then split evenly. Example: bounds of 200x100 with 100x100 content give scale 2 and
        // 200x200, shifted up by 50.
        final float wScale = ((float) drawableBounds.width()) / mMaskedBitmap.getWidth();
        final float hScale = ((float) drawableBounds.height()) / mMaskedBitmap.getHeight();
        final float maxScale = Math.max(wScale, hScale);

        mMaskedBitmapMatrix.reset();
        mMaskedBitmapMatrix.preScale(maxScale, maxScale);

        final float xTranslate = ((maxScale * mMaskedBitmap.getWidth()) - drawableBounds.width()) / 2.0f;
        final float yTranslate = ((maxScale * mMaskedBitmap.getHeight()) - drawableBounds.height()) / 2.0f;

        mMaskedBitmapMatrix.postTranslate(-xTranslate, -yTranslate);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.UNKNOWN;
    }

    @Override
    public void setAlpha(int alpha) {
        // Alpha and the color filter reach only the content paint; the mask and the shadow are
        // drawn without a paint.
        mBitmapPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        mBitmapPaint.setColorFilter(cf);
    }

    @Override
    public void setBounds(int left, int top, int right, int bottom) {
        super.setBounds(left, top, right, bottom);
        updateBitmapMatrix();
    }

    @Override
    public void setBounds(Rect bounds) {
        super.setBounds(bounds);
        updateBitmapMatrix();
    }

    public final void animateHeartGrow(int availableWidth, int availableHeight) {
        if (mMaskScaleAnimator != null) {
            mMaskScaleAnimator.cancel();
        }

        // The smaller scale fits the whole mask inside the given area; for example, 300x150 with a
        // 100x100 mask gives 1.5.
        final float wScale = ((float) availableWidth) / mMaskBitmap.getWidth();
        final float hScale = ((float) availableHeight) / mMaskBitmap.getHeight();
        final float minScale = Math.min(wScale, hScale);

        // Animating from the current scale lets a grow that interrupts a running animation
        // continue from the heart's present size; the overshoot briefly passes the target.
        mMaskScaleAnimator = ValueAnimator.ofFloat(mMaskScale, minScale);
        mMaskScaleAnimator.setInterpolator(new OvershootInterpolator());
        mMaskScaleAnimator.setDuration(HEART_ANIM_DUR);
        mMaskScaleAnimator.addUpdateListener(this);
        mMaskScaleAnimator.start();

        invalidateSelf();
    }

    public final void animateHeartShrink(Animator.AnimatorListener animatorListener) {
        if (mMaskScaleAnimator != null) {
            mMaskScaleAnimator.cancel();
        }

        // Waits HEART_SHRINK_DELAY before shrinking back to 0; the given listener, if any, is told
        // when the animator ends.
        mMaskScaleAnimator = ValueAnimator.ofFloat(mMaskScale, 0.0f);
        mMaskScaleAnimator.setStartDelay(HEART_SHRINK_DELAY);
        mMaskScaleAnimator.setInterpolator(new DecelerateInterpolator());
        mMaskScaleAnimator.setDuration(HEART_ANIM_DUR);
        mMaskScaleAnimator.addUpdateListener(this);

        if (animatorListener != null) {
            mMaskScaleAnimator.addListener(animatorListener);
        }

        mMaskScaleAnimator.start();

        invalidateSelf();
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        mMaskScale = (Float) animation.getAnimatedValue();
        invalidateSelf();
    }
}
