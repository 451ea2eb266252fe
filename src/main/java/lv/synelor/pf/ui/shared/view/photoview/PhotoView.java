package lv.synelor.pf.ui.shared.view.photoview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An ImageView whose image one finger pans and two fingers zoom, between the minimum and the
 * maximum scale. Inside the offset bounds, insets from the view's edges, the image always stays
 * covered: it can't be panned or zoomed off that area.
 */
public class PhotoView extends ImageView {

    private static final int ZOOM_DURATION = 200;

    /**
     * Places the drawable as the scale type says; the user's zoom and pan come on top of it.
     */
    private final Matrix mBaseMatrix = new Matrix();
    private final Matrix mSuppMatrix = new Matrix();
    private final Matrix mDrawMatrix = new Matrix();
    private final float[] mMatrixValues = new float[9];
    private final Rect mOffsetBounds = new Rect();
    private ScaleType mScaleType = ScaleType.FIT_CENTER;
    private float mMinScale = 1f;
    private float mMidScale = 1.75f;
    private float mMaxScale = 3f;
    private GestureDetector mGestureDetector;
    private ScaleGestureDetector mScaleGestureDetector;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setScaleType(ScaleType.MATRIX);
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                mSuppMatrix.postTranslate(-distanceX, -distanceY);
                applyMatrix();
                return true;
            }
        });
        mScaleGestureDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float scale = Math.max(mMinScale, Math.min(mMaxScale, getScale() * detector.getScaleFactor()));
                scaleTo(scale, detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
    }

    public void setMinScale(float minScale) {
        mMinScale = minScale;
    }

    public void setMidScale(float midScale) {
        mMidScale = midScale;
    }

    public void setMaxScale(float maxScale) {
        mMaxScale = maxScale;
    }

    /**
     * Insets from the left, top, right and bottom edges of the view; the area inside them stays
     * covered by the image.
     */
    public void setOffsetBoundsRect(Rect offsetBounds) {
        mOffsetBounds.set(offsetBounds);
        applyMatrix();
    }

    @Override
    public void setScaleType(ScaleType scaleType) {
        mScaleType = scaleType;
        resetMatrix();
    }

    @Override
    public ScaleType getScaleType() {
        return mScaleType;
    }

    /**
     * Zooms, animated, to the given scale of the image as the scale type places it, keeping the
     * focal point where it is. It starts on the next pass of the main loop, so an image set right
     * after this call is zoomed too.
     */
    public void zoomTo(final float scale, final float focalX, final float focalY) {
        post(new Runnable() {
            private final long mStartTime = SystemClock.uptimeMillis();
            private float mFromScale = -1;

            @Override
            public void run() {
                if (mFromScale < 0) {
                    mFromScale = getScale();
                }
                float t = Math.min(1f, (SystemClock.uptimeMillis() - mStartTime) / (float) ZOOM_DURATION);
                scaleTo(mFromScale + t * (scale - mFromScale), focalX, focalY);
                if (t < 1f) {
                    SDK16.postOnAnimation(PhotoView.this, this);
                }
            }
        });
    }

    private void scaleTo(float scale, float focalX, float focalY) {
        float factor = scale / getScale();
        mSuppMatrix.postScale(factor, factor, focalX, focalY);
        applyMatrix();
    }

    private float getScale() {
        mSuppMatrix.getValues(mMatrixValues);
        return mMatrixValues[Matrix.MSCALE_X];
    }

    /**
     * The image's bounds in view coordinates: a new rect each call, or null without an image.
     */
    public RectF getDisplayRect() {
        Drawable drawable = getDrawable();
        if (drawable == null) {
            return null;
        }
        RectF rect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        getDrawMatrix().mapRect(rect);
        return rect;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        resetMatrix();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        resetMatrix();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || getDrawable() == null) {
            return super.onTouchEvent(event);
        }
        mScaleGestureDetector.onTouchEvent(event);
        if (!mScaleGestureDetector.isInProgress()) {
            mGestureDetector.onTouchEvent(event);
        }
        return true;
    }

    private Matrix getDrawMatrix() {
        mDrawMatrix.set(mBaseMatrix);
        mDrawMatrix.postConcat(mSuppMatrix);
        return mDrawMatrix;
    }

    private void resetMatrix() {
        mBaseMatrix.reset();
        mSuppMatrix.reset();
        Drawable drawable = getDrawable();
        // Before the constructor has run, or before layout, there is nothing to place yet.
        if (mGestureDetector != null && drawable != null && getWidth() > 0) {
            float viewWidth = getWidth();
            float viewHeight = getHeight();
            float width = drawable.getIntrinsicWidth();
            float height = drawable.getIntrinsicHeight();
            if (mScaleType == ScaleType.CENTER) {
                mBaseMatrix.postTranslate((viewWidth - width) / 2, (viewHeight - height) / 2);
            } else {
                mBaseMatrix.setRectToRect(new RectF(0, 0, width, height), new RectF(0, 0, viewWidth, viewHeight),
                        Matrix.ScaleToFit.CENTER);
            }
        }
        applyMatrix();
    }

    /**
     * Moves the image back over the bounded area where it has left a gap, and centres it on an axis
     * where it is smaller than that area.
     */
    private void applyMatrix() {
        RectF rect = getDisplayRect();
        if (rect != null) {
            float left = mOffsetBounds.left;
            float top = mOffsetBounds.top;
            float right = getWidth() - mOffsetBounds.right;
            float bottom = getHeight() - mOffsetBounds.bottom;
            mSuppMatrix.postTranslate(correction(rect.left, rect.right, left, right),
                    correction(rect.top, rect.bottom, top, bottom));
        }
        setImageMatrix(getDrawMatrix());
    }

    private static float correction(float imageStart, float imageEnd, float boundStart, float boundEnd) {
        if (imageEnd - imageStart < boundEnd - boundStart) {
            return (boundStart + boundEnd - imageStart - imageEnd) / 2;
        } else if (imageStart > boundStart) {
            return boundStart - imageStart;
        } else if (imageEnd < boundEnd) {
            return boundEnd - imageEnd;
        }
        return 0;
    }
}
