/*
 * Forces a width-to-height ratio on a FrameLayout by rewriting both measure specs to EXACTLY
 * before FrameLayout measures its children. The ratio comes from the first attribute of the
 * AspectRatioFrameLayout styleable or from setRatio. setReverse flips which side the ratio
 * divides. RATIO_NONE (0) turns the behaviour off and leaves measuring to FrameLayout unchanged.
 */
package lv.synelor.pf.ui.shared.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import lv.synelor.pf.R;

public class AspectRatioFrameLayout extends FrameLayout {
    public static final float RATIO_SQUARE = 1;
    public static final float RATIO_16_9 = 1.777f;
    public static final float RATIO_NONE = 0;

    /**
     * Set only through setReverse; no XML attribute is read for it.
     */
    private boolean mReverse;
    private float mRatio;

    public AspectRatioFrameLayout(Context context) {
        super(context);
        mRatio = RATIO_NONE;
        onCreate(null, 0, 0);
    }

    public AspectRatioFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mRatio = RATIO_NONE;
        onCreate(attrs, 0, 0);
    }

    public AspectRatioFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mRatio = RATIO_NONE;
        onCreate(attrs, defStyleAttr, 0);
    }

    @SuppressLint({"NewApi"})
    public AspectRatioFrameLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        mRatio = RATIO_NONE;
        onCreate(attrs, defStyleAttr, defStyleRes);
    }

    /**
     * With null attrs, as from the one-argument constructor, the ratio stays RATIO_NONE.
     */
    private void onCreate(AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        if (attrs != null) {
            TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.AspectRatioFrameLayout, defStyleAttr, defStyleRes);
            float ratio = ta.getFloat(0, RATIO_NONE);
            setRatio(ratio);
            ta.recycle();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mRatio == RATIO_NONE) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {
            int wMode = MeasureSpec.getMode(widthMeasureSpec);
            int hMode = MeasureSpec.getMode(heightMeasureSpec);
            int width = MeasureSpec.getSize(widthMeasureSpec);
            int height = MeasureSpec.getSize(heightMeasureSpec);
            // Only when both sizes are zero is measuring left as given; a zero width alone still
            // yields a derived height of zero.
            if (width == 0 && height == 0) {
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                return;
            } else if (hMode == MeasureSpec.UNSPECIFIED && mReverse) {
                height = (int) (width * mRatio);
            } else if (wMode == MeasureSpec.UNSPECIFIED && !mReverse) {
                width = (int) (height * mRatio);
            } else if (mReverse) {
                width = (int) (height / mRatio);
            } else {
                height = (int) (width / mRatio);
            }

            super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
    }

    public void setRatio(float ratio) {
        // Setting the same value again is a no-op and skips the relayout. Negative ratios throw;
        // zero disables the behaviour.
        if (mRatio != ratio) {
            if (ratio < RATIO_NONE) {
                throw new IllegalArgumentException(String.format("Ratio of %s is not supported", ratio));
            }
            mRatio = ratio;
            requestLayout();
        }
    }

    public void setReverse(boolean reverse) {
        if (mReverse != reverse) {
            mReverse = reverse;
            requestLayout();
        }
    }
}
