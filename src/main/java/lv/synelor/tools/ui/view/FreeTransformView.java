/*
 * Abstract view whose subclass draws into a rectangle held as x, y, width and height, and which
 * can animate that rectangle to new values. A caller gets a Transformation builder from
 * transform(), sets only the values to change plus an optional duration, interpolator and end
 * action, then calls its prepare() and starts the returned Animator. prepare cancels any running
 * animation and builds one int animator holding only the values that differ from their targets. On
 * each frame onAnimationUpdate copies the animated values into the fields and requests a redraw,
 * and onDraw turns the fields into the rectangle passed to the subclass.
 */
package lv.synelor.tools.ui.view;

import android.animation.Animator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Interpolator;

import java.util.ArrayList;

import lv.synelor.tools.ui.util.animation.SimpleAnimatorListener;

/**
 * View, which can be animated to any dimension in run time using {@link #transform()} method
 */
public abstract class FreeTransformView extends View implements ValueAnimator.AnimatorUpdateListener {

    /**
     * Reused on every draw; right and bottom are derived, so x 10 and width 100 give right 110.
     */
    protected final Rect mDrawRect = new Rect();

    protected int mX;

    protected int mY;

    protected int mWidth;

    protected int mHeight;

    private ValueAnimator mAnimator;

    /**
     * Reused by each prepare and cleared first, so holders from an earlier transformation never
     * carry over.
     */
    private final ArrayList<PropertyValuesHolder> mValueHolders = new ArrayList<PropertyValuesHolder>(4);

    public FreeTransformView(Context context) {
        super(context);
    }

    public FreeTransformView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FreeTransformView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected final void onDraw(Canvas canvas) {
        mDrawRect.left = mX;
        mDrawRect.top = mY;
        mDrawRect.right = mX + mWidth;
        mDrawRect.bottom = mY + mHeight;
        draw(canvas, mDrawRect);
    }

    public final Transformation transform() {
        return new Transformation(this);
    }

    /**
     * Prepare transformation animator for processing
     */
    Animator prepare(final Transformation transformation) {
        Animator result = null;

        // Cancelling first lets the new animation start from the current animated position instead
        // of competing with the old animator.
        if (mAnimator != null) {
            mAnimator.cancel();
        }

        mValueHolders.clear();

        // The holder names x, y, w and h must match the names read back in onAnimationUpdate.
        if (getDiff(mX, transformation.x) != 0) {
            PropertyValuesHolder hx = PropertyValuesHolder.ofInt("x", mX, transformation.x);
            mValueHolders.add(hx);
        }

        if (getDiff(mY, transformation.y) != 0) {
            PropertyValuesHolder hy = PropertyValuesHolder.ofInt("y", mY, transformation.y);
            mValueHolders.add(hy);
        }

        if (getDiff(mWidth, transformation.width) != 0) {
            PropertyValuesHolder hw = PropertyValuesHolder.ofInt("w", mWidth, transformation.width);
            mValueHolders.add(hw);
        }

        if (getDiff(mHeight, transformation.height) != 0) {
            PropertyValuesHolder hh = PropertyValuesHolder.ofInt("h", mHeight, transformation.height);
            mValueHolders.add(hh);
        }

        // When every target is unset or equal to its current value, no animator is built and null
        // is returned, so the end runnable never runs.
        if (!mValueHolders.isEmpty()) {
            mAnimator = ValueAnimator.ofPropertyValuesHolder(mValueHolders.toArray(new PropertyValuesHolder[0]));
            mAnimator.addUpdateListener(this);
            // Without a duration the ValueAnimator default applies.
            if (transformation.duration != Transformation.NO_VALUE) {
                mAnimator.setDuration(transformation.duration);
            }
            if (transformation.interpolator != null) {
                mAnimator.setInterpolator(transformation.interpolator);
            }
            if (transformation.endRunnable != null) {
                // Android also calls onAnimationEnd after cancel, so a later prepare that cancels
                // this animator triggers the runnable too.
                mAnimator.addListener(new SimpleAnimatorListener() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        transformation.endRunnable.run();
                    }
                });
            }
            result = mAnimator;
        }

        return result;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator valueAnimator) {
        Object newValue;
        // getAnimatedValue returns null for a name this animator does not hold, so only the
        // animated fields change.
        newValue = valueAnimator.getAnimatedValue("x");
        if (newValue != null) {
            mX = (Integer)newValue;
        }
        newValue = valueAnimator.getAnimatedValue("y");
        if (newValue != null) {
            mY = (Integer)newValue;
        }
        newValue = valueAnimator.getAnimatedValue("w");
        if (newValue != null) {
            mWidth = (Integer)newValue;
        }
        newValue = valueAnimator.getAnimatedValue("h");
        if (newValue != null) {
            mHeight = (Integer)newValue;
        }
        // postInvalidate may be called from any thread.
        postInvalidate();
    }

    /**
     * Unset targets give 0 and are treated as unchanged; actual 50 and target 80 give -30, which
     * is nonzero, so that value is animated. Only zero or nonzero is used.
     */
    private int getDiff(int actual, int target) {
        int result = 0;
        if (target != Transformation.NO_VALUE) {
            result = actual - target;
        }

        return result;
    }

    /**
     * These setters jump at once without animating; a running animator overwrites the value on its
     * next frame.
     */
    public final void setX(int x) {
        mX = x;
        postInvalidate();
    }

    public final void setY(int y) {
        mY = y;
        postInvalidate();
    }

    public final void setWidth(int width) {
        mWidth = width;
        postInvalidate();
    }

    public final void setHeight(int height) {
        mHeight = height;
        postInvalidate();
    }

    /**
     * Called from onDraw with the current rectangle.
     */
    protected abstract void draw(Canvas canvas, final Rect drawRect);

    /**
     * Transform {@link FreeTransformView} to new size and position.
     * Use #prepare() method when ready for animation
     */
    public static final class Transformation {

        /**
         * Integer.MIN_VALUE marks a value as unset, so it cannot be used as a target itself.
         */
        static final int NO_VALUE = Integer.MIN_VALUE;

        int x = NO_VALUE;

        int y = NO_VALUE;

        int width = NO_VALUE;

        int height = NO_VALUE;

        int duration = NO_VALUE;

        Interpolator interpolator;

        Runnable endRunnable;

        private final FreeTransformView mTransformView;

        Transformation(final FreeTransformView view) {
            mTransformView = view;
        }

        public Transformation x(int x) {
            this.x = x;
            return this;
        }

        public Transformation y(final int y) {
            this.y = y;
            return this;
        }

        public Transformation width(final int width) {
            this.width = width;
            return this;
        }

        public Transformation height(final int height) {
            this.height = height;
            return this;
        }

        /**
         * Rect(10, 20, 110, 70) gives x 10, y 20, width 100 and height 50.
         */
        public Transformation toRect(final Rect rect) {
            this.x = rect.left;
            this.y = rect.top;
            this.width = rect.width();
            this.height = rect.height();
            return this;
        }

        public Transformation withDuration(final int duration) {
            this.duration = duration;
            return this;
        }

        public Transformation withInterpolator(final Interpolator interpolator) {
            this.interpolator = interpolator;
            return this;
        }

        public Transformation doOnEnd(Runnable endRunnable) {
            this.endRunnable = endRunnable;
            return this;
        }

        /**
         * Prepare animator
         */
        public Animator prepare() {
            // May return null when nothing would change; the caller must start a non-null result.
            return mTransformView.prepare(this);
        }
    }
}
