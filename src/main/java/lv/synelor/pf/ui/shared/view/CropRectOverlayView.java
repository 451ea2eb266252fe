/*
 * Dims everything outside a centered square and outlines that square. The square is the largest
 * that fits inside the padded content area. It is recomputed whenever the view is measured or
 * resized, and getCropRect hands out that same live Rect.
 */
package lv.synelor.pf.ui.shared.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import lv.synelor.pf.R;

public class CropRectOverlayView extends View {
    /**
     * Final and updated in place, so the object returned by getCropRect always reflects the latest
     * bounds.
     */
    private final Rect mCropRect = new Rect();
    private Paint mOverlayPaint;
    private Paint mOverlayBorderPaint;

    public CropRectOverlayView(Context context) {
        super(context);
        onCreate();
    }

    public CropRectOverlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        onCreate();
    }

    public CropRectOverlayView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        onCreate();
    }

    /**
     * The paints exist only outside edit mode; onDraw checks the same condition so it never draws
     * with them unset.
     */
    public void onCreate() {
        if (!isInEditMode()) {
            mOverlayPaint = new Paint();
            mOverlayPaint.setColor(getResources().getColor(R.color.crop_overlay));

            mOverlayBorderPaint = new Paint();
            mOverlayBorderPaint.setColor(getResources().getColor(R.color.crop_overlay_border));
            mOverlayBorderPaint.setStrokeWidth(getResources().getDimensionPixelSize(R.dimen.crop_overlay_border));
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Skips drawing until the rect has a positive size. This covers the case before the first
        // measure and the case where padding exceeds the view size, which makes minSize negative.
        if (!isInEditMode() && mCropRect.width() > 0 && mCropRect.height() > 0) {
            // Four strips: top and bottom span the full width, while left and right span only
            // between top and bottom, so no pixel is painted twice.
            canvas.drawRect(0, 0, getMeasuredWidth(), mCropRect.top, mOverlayPaint);
            canvas.drawRect(0, mCropRect.bottom, getMeasuredWidth(), getMeasuredHeight(), mOverlayPaint);
            canvas.drawRect(0, mCropRect.top, mCropRect.left, mCropRect.bottom, mOverlayPaint);
            canvas.drawRect(mCropRect.right, mCropRect.top, getMeasuredWidth(), mCropRect.bottom, mOverlayPaint);

            // The border is four separate lines along the rect's edges, drawn with the border
            // paint's stroke width.
            canvas.drawLine(mCropRect.left, mCropRect.top, mCropRect.right, mCropRect.top, mOverlayBorderPaint);
            canvas.drawLine(mCropRect.left, mCropRect.top, mCropRect.left, mCropRect.bottom, mOverlayBorderPaint);
            canvas.drawLine(mCropRect.right, mCropRect.top, mCropRect.right, mCropRect.bottom, mOverlayBorderPaint);
            canvas.drawLine(mCropRect.left, mCropRect.bottom, mCropRect.right, mCropRect.bottom, mOverlayBorderPaint);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        recalculateRectBounds();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Runs after super.onMeasure because it reads the measured size.
        recalculateRectBounds();
    }

    /**
     * Example: measured 1080x1920 with 20 px padding on every side gives a 1040x1880 content area
     * and minSize 1040. The vertical offset is (1880 - 1040) * 0.5 = 420, so the rect is (20, 440,
     * 1060, 1480).
     */
    private void recalculateRectBounds() {
        int width = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
        int height = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
        int minSize = Math.min(width, height);
        int widthOffset = (int) ((width - minSize) * 0.5f);
        int heightOffset = (int) ((height - minSize) * 0.5f);
        mCropRect.left = getPaddingLeft() + widthOffset;
        mCropRect.top = getPaddingTop() + heightOffset;
        mCropRect.right = mCropRect.left + minSize;
        mCropRect.bottom = mCropRect.top + minSize;
    }

    public final Rect getCropRect() {
        return mCropRect;
    }
}
