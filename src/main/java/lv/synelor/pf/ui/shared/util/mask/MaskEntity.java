/*
 * Holds one mask bitmap as a multi-touch entity and draws it inside the min/max bounds kept by
 * MultiTouchEntity: flipped horizontally, rotated about its centre, and scaled by an extra
 * animation factor. The constructors build it from a pack via DecorationManager, from a given
 * drawable, or as a copy of another entity's placement; load then places it for the display.
 * Animators for scaling, flipping, front/back pulses and moves write shared fields and ask the
 * Callback to redraw on each frame. During flips and scaling, a smaller temporary drawable may
 * stand in for the full bitmap, and it is recycled when the animation ends.
 */
package lv.synelor.pf.ui.shared.util.mask;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.OvershootInterpolator;

import java.io.IOException;

import lv.synelor.pf.R;
import lv.synelor.pf.model.decoration.Mask;
import lv.synelor.pf.model.decoration.MaskPack;
import lv.synelor.pf.util.decoration.DecorationManager;
import lv.synelor.tools.ui.util.animation.SimpleAnimatorListener;

/**
 * A mask image placed on the canvas that can be moved, scaled, rotated, flipped and selected.
 */
public class MaskEntity extends MultiTouchEntity {
    private static final long serialVersionUID = 98720658277630262L;
    /**
     * Fraction of the larger display side that the larger bitmap side spans on first load.
     */
    private static final double INITIAL_SCALE_FACTOR = 0.15;

    private final Mask mMask;
    /**
     * Transient, so it is null after Java deserialization.
     */
    private transient BitmapDrawable mDrawable;
    /**
     * Smaller temporary copy drawn instead of mDrawable while an animation runs; null otherwise.
     */
    private transient BitmapDrawable mAnimatableDrawable;
    private Bitmap mBitmap;
    private Callback mCallback;
    private final Path mSelectionPath = new Path();
    private final Paint mSelectionPaint;
    private boolean mSelected;
    /**
     * Extra scale applied about the centre on top of the entity scale. It starts at 0, so a new
     * entity draws at zero size until animateScale raises it. The copy constructor sets it to 1.
     */
    private float mScale = 0;
    /**
     * Target flip, 1 or -1, switched by toggleFlip; mAnimatedFlipScale is the value actually
     * drawn, and it moves toward this target.
     */
    protected int mFlipScale = 1;
    private float mAnimatedFlipScale = 1;
    private ValueAnimator mScaleAnimator;
    private ValueAnimator mFlipAnimator;
    private final int mAnimShortDur;
    private final int mAnimFlashDur;
    /**
     * Reused on every draw; getBoundsRect returns this same object, holding the bounds of the last
     * draw.
     */
    private final Rect mBoundsRect = new Rect();

    /**
     * Shared setup for the public constructors: a 2px outline paint for selection and the
     * animation durations from resources. The caller then sets the bitmap and drawable.
     */
    private MaskEntity(Context context, Mask mask) {
        super(context.getResources());

        mMask = mask;
        mSelectionPaint = new Paint();
        mSelectionPaint.setColor(context.getResources().getColor(R.color.mask_selection));
        mSelectionPaint.setStyle(Paint.Style.STROKE);
        mSelectionPaint.setStrokeWidth(2f);

        mAnimShortDur = context.getResources().getInteger(R.integer.animation_duration_short);
        mAnimFlashDur = context.getResources().getInteger(R.integer.animation_duration_flash);
    }

    public MaskEntity(Context context, MaskPack maskPack, Mask mask, int size) throws IOException {
        this(context, mask);

        // If loading the bitmap fails, the IOException propagates out of the constructor.
        mBitmap = DecorationManager.getInstance().getBitmap(maskPack, mask, size);
        mDrawable = new BitmapDrawable(mBitmap);
    }

    public MaskEntity(Context context, Mask mask, BitmapDrawable image) {
        this(context, mask);

        mDrawable = image;
        mBitmap = mDrawable.getBitmap();
    }

    /**
     * Copies the source's centre, scales, angle, start midpoints and flip, so the copy appears
     * fully shown at the same spot with mScale 1. Setting mFirstLoad to false keeps a later load
     * from resetting that placement.
     */
    public MaskEntity(Context context, MaskEntity source) {
        this(context, source.getMask());

        mFirstLoad = false;
        mDrawable = (BitmapDrawable) source.getImageDrawable().mutate();
        mBitmap = mDrawable.getBitmap();

        getMetrics(context.getResources());

        mStartMidX = source.getStartMidX();
        mStartMidY = source.getStartMidY();
        mWidth = mDrawable.getIntrinsicWidth();
        mHeight = mDrawable.getIntrinsicHeight();
        this.setPos(source.getCenterX(), source.getCenterY(), source.getScaleX(), source.getScaleY(), source.getAngle());

        mScale = 1;
        mAnimatedFlipScale = source.getFlipScale();
        mFlipScale = source.getFlipScale();
    }

    @Override
    public void draw(Canvas canvas) {
        // While an animation has produced a smaller copy, that copy is drawn instead of the full
        // bitmap.
        if (mAnimatableDrawable == null) {
            drawToCanvas(canvas, mDrawable);
        } else {
            drawToCanvas(canvas, mAnimatableDrawable);
        }
    }

    public final void drawToCanvas(Canvas canvas, Drawable drawable) {
        canvas.save();

        mBoundsRect.left = (int) mMinX;
        mBoundsRect.top = (int) mMinY;
        mBoundsRect.right = (int) mMaxX;
        mBoundsRect.bottom = (int) mMaxY;

        final float centerX = (mMaxX + mMinX) * 0.5f;
        final float centerY = (mMaxY + mMinY) * 0.5f;

        drawable.setBounds(mBoundsRect);

        // The flip is applied first, so it mirrors the already rotated and scaled image about the
        // vertical line through the centre. Rotation and then the animation scale follow, about
        // the same centre.
        if (mAnimatedFlipScale != 1) {
            canvas.scale(mAnimatedFlipScale, 1, centerX, centerY);
        }

        canvas.translate(centerX, centerY);
        // mAngle is in radians, but Canvas.rotate takes degrees; for example, PI/2 becomes 90.
        canvas.rotate(mAngle * 180.0f / (float) Math.PI);
        canvas.translate(-centerX, -centerY);

        if (mScale != 1) {
            canvas.scale(mScale, mScale, centerX, centerY);
        }

        drawable.draw(canvas);

        // The outline is drawn under the same transforms, so it turns, flips and scales with the
        // mask, 5px outside its bounds on each side.
        if (mSelected) {
            final float minX = (int) mMinX - 5;
            final float minY = (int) mMinY - 5;
            final float maxX = (int) mMaxX + 5;
            final float maxY = (int) mMaxY + 5;

            mSelectionPath.reset();
            mSelectionPath.moveTo(minX, minY);
            mSelectionPath.lineTo(maxX, minY);
            mSelectionPath.lineTo(maxX, maxY);
            mSelectionPath.lineTo(minX, maxY);
            mSelectionPath.close();

            canvas.drawPath(mSelectionPath, mSelectionPaint);
        }

        canvas.restore();
    }

    /**
     * Animates mScale from its current value to scale. Any running scale animation is cancelled
     * first, so the new one starts from where the old one stopped. A target of 0 uses an
     * anticipate curve (a brief swell, then collapse); other targets overshoot and settle.
     * onAnimEnd may be null.
     */
    public final void animateScale(float scale, final Runnable onAnimEnd) {
        if (mScaleAnimator != null) {
            mScaleAnimator.cancel();
        }

        mScaleAnimator = ValueAnimator.ofFloat(mScale, scale);
        mScaleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                mScale = (Float) valueAnimator.getAnimatedValue();

                if (mCallback != null) {
                    mCallback.onInvalidate(MaskEntity.this);
                }
            }
        });
        mScaleAnimator.addListener(new SimpleAnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animator) {
                // Drops the temporary copy so later draws use the full bitmap again.
                if (mAnimatableDrawable != null) {
                    mAnimatableDrawable.getBitmap().recycle();
                    mAnimatableDrawable = null;
                }

                if (onAnimEnd != null) {
                    onAnimEnd.run();
                }
            }
        });
        mScaleAnimator.setDuration(mAnimShortDur);
        mScaleAnimator.setInterpolator(scale == 0 ? new AnticipateInterpolator() : new OvershootInterpolator());
        mScaleAnimator.start();
    }

    /**
     * Pulses the extra scale up to 1.05 and back to 1, each half lasting the flash duration.
     */
    public final void animateSendToFront() {
            final Animator anim0 = getSendAnimator(1f, 1.05f);
            final Animator anim1 = getSendAnimator(1.05f, 1f);

            final AnimatorSet set = new AnimatorSet();
            set.playSequentially(anim0, anim1);
            set.start();
    }

    /**
     * The same pulse, but shrinking to 0.9 before returning to 1.
     */
    public final void animateSendToBack() {
        final Animator anim0 = getSendAnimator(1f, 0.9f);
        final Animator anim1 = getSendAnimator(0.9f, 1f);

        final AnimatorSet set = new AnimatorSet();
        set.playSequentially(anim0, anim1);
        set.start();
    }

    /**
     * Each frame writes mScale and requests a redraw, as animateScale does. This animator is not
     * stored, so animateScale does not cancel it.
     */
    private Animator getSendAnimator(float from, float to) {
        final ValueAnimator anim = ValueAnimator.ofFloat(from, to);
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                mScale = (Float) valueAnimator.getAnimatedValue();

                if (mCallback != null) {
                    mCallback.onInvalidate(MaskEntity.this);
                }
            }
        });
        anim.setInterpolator(new OvershootInterpolator());
        anim.setDuration(mAnimFlashDur);

        return anim;
    }

    /**
     * Animates the centre to (x, y) and shifts the min/max bounds by the same per-frame delta, so
     * width and height stay fixed; for example, a frame moving the centre from 100 to 110 moves
     * both mMinX and mMaxX by 10.
     */
    public final void moveToPosition(float x, float y) {
        final PropertyValuesHolder pvhx = PropertyValuesHolder.ofFloat("x", mCenterX, x);
        final PropertyValuesHolder pvhy = PropertyValuesHolder.ofFloat("y", mCenterY, y);

        final ValueAnimator anim = ValueAnimator.ofPropertyValuesHolder(pvhx, pvhy);
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                final float x = (Float) valueAnimator.getAnimatedValue("x");
                final float xdiff = x - mCenterX;
                mCenterX = x;
                mMinX += xdiff;
                mMaxX += xdiff;

                final float y = (Float) valueAnimator.getAnimatedValue("y");
                final float ydiff = y - mCenterY;
                mCenterY = y;
                mMinY += ydiff;
                mMaxY += ydiff;

                mCallback.onInvalidate(MaskEntity.this);
            }
        });
        anim.setDuration(mAnimShortDur);
        anim.setInterpolator(new OvershootInterpolator());
        anim.start();
    }

    /**
     * When the bitmap is much larger than its on-screen bounds, builds a copy sized to those
     * bounds so animation frames draw a smaller image. Otherwise mAnimatableDrawable stays null,
     * and draw uses the full bitmap.
     */
    protected void generateAnimatableDrawable() {
        if (mAnimatableDrawable != null) {
            mAnimatableDrawable.getBitmap().recycle();
            mAnimatableDrawable = null;
        }

        int w = (int) Math.abs(mMaxX - mMinX);
        int h = (int) Math.abs(mMaxY - mMinY);

        final int bw = mBitmap.getWidth();
        final int bh = mBitmap.getHeight();

        // The divisions are integer divisions done before widening to float. A 600x400 bitmap
        // shown at 200x200 gives 3 and 2, so scale is 3 and a 200x200 copy is made; a 250x250
        // bitmap at 200x200 gives 1, so no copy is made.
        float scale = bw / w;
        float sh = bh / h;
        if (sh > scale) {
            scale = sh;
        }

        if (scale >= 1.5f) {
            final Bitmap b = Bitmap.createScaledBitmap(mBitmap, w, h, true);
            mAnimatableDrawable = new BitmapDrawable(b);
        }
    }

    /**
     * After this, mDrawable is null, and both load and draw read it.
     */
    @Override
    public void unload() {
        if (mDrawable != null) {
            mDrawable.getBitmap().recycle();
            mDrawable = null;
        }
    }

    /**
     * Records the midpoint and intrinsic size, then places the entity. On first load it is centred
     * at (midx, midy) and sized so its larger side spans 15% of the larger display side; later
     * loads keep the previous centre, scale and angle.
     */
    @Override
    public void load(Context context, float midx, float midy) {
        Resources res = context.getResources();

        getMetrics(res);

        mStartMidX = midx;
        mStartMidY = midy;

        mWidth = mDrawable.getIntrinsicWidth();
        mHeight = mDrawable.getIntrinsicHeight();

        float cx, cy, scalex, scaley;
        if (mFirstLoad) {
            cx = midx;
            cy = midy;
            // For example, a 1080x1920 display and a 512x256 bitmap give 1920 / 512 * 0.15 =
            // 0.5625 on both axes.
            scalex = scaley = (float) (Math.max(mDisplayWidth, mDisplayHeight) / (float) Math.max(mWidth, mHeight) * INITIAL_SCALE_FACTOR);

            mFirstLoad = false;
        } else {
            cx = mCenterX;
            cy = mCenterY;
            scalex = mScaleX;
            scaley = mScaleY;
        }

        setPos(cx, cy, scalex, scaley, mAngle);
    }

    public final void setSelected(boolean selected) {
        mSelected = selected;
    }

    public final boolean isSelected() {
        return mSelected;
    }

    public final Mask getMask() {
        return mMask;
    }

    /**
     * Switches the target flip between 1 and -1 and animates from the value currently drawn, so
     * toggling mid-animation reverses smoothly instead of jumping. The temporary copy is made
     * before the animation starts and recycled when it ends.
     */
    public final void toggleFlip() {
        if (mFlipAnimator != null) {
            mFlipAnimator.cancel();
        }

        generateAnimatableDrawable();
        mFlipScale = mFlipScale == 1 ? -1 : 1;
        mFlipAnimator = ValueAnimator.ofFloat(mAnimatedFlipScale, mFlipScale);
        mFlipAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                mAnimatedFlipScale = (Float) valueAnimator.getAnimatedValue();

                if (mCallback != null) {
                    mCallback.onInvalidate(MaskEntity.this);
                }
            }
        });
        mFlipAnimator.addListener(new SimpleAnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animator) {
                if (mAnimatableDrawable != null) {
                    mAnimatableDrawable.getBitmap().recycle();
                    mAnimatableDrawable = null;
                }
            }
        });
        mFlipAnimator.setDuration(mAnimShortDur);
        mFlipAnimator.setInterpolator(new OvershootInterpolator());
        mFlipAnimator.start();
    }

    public Rect getBoundsRect() {
        return mBoundsRect;
    }

    /**
     * The angle is in radians, the unit that drawToCanvas converts to degrees.
     */
    public float getRotationAngle() {
        return mAngle;
    }

    public final void setCallback(Callback callback) {
        mCallback = callback;
    }

    public final BitmapDrawable getImageDrawable() {
        return mDrawable;
    }

    protected float getStartMidX() {
        return mStartMidX;
    }

    protected float getStartMidY() {
        return mStartMidY;
    }

    public int getFlipScale() {
        return mFlipScale;
    }

    /**
     * Called on each animation frame that changes how the entity is drawn, so the owner can
     * redraw.
     */
    public interface Callback {
        void onInvalidate(MaskEntity maskEntity);
    }
}
