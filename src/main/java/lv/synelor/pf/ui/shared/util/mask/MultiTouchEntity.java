/*
 * Base for images placed on a canvas and moved by touch. setPos takes a new centre, per-axis scale
 * and angle, stores them and recomputes the unrotated bounds from the image size. containsPoint
 * undoes the rotation to hit-test against those bounds. Subclasses load, draw and unload the
 * image, and the display size is read once at construction.
 */
package lv.synelor.pf.ui.shared.util.mask;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.util.DisplayMetrics;

import java.io.Serializable;

/**
 * An image on a canvas that touches move, scale and rotate. Its place is its centre, its scale
 * per axis and its angle in radians; the unrotated bounds follow from them and the image's size.
 */
public abstract class MultiTouchEntity implements Serializable {

    protected boolean mFirstLoad = true;
    protected int mWidth, mHeight;
    protected int mDisplayWidth, mDisplayHeight;
    protected float mCenterX, mCenterY;
    protected float mScaleX = 1, mScaleY = 1;
    protected float mAngle;
    /**
     * Axis-aligned bounds of the scaled image before rotation; only setPos writes them.
     */
    protected float mMinX, mMaxX, mMinY, mMaxY;
    protected float mStartMidX, mStartMidY;

    public MultiTouchEntity(Resources res) {
        getMetrics(res);
    }

    /**
     * Screen size in pixels at construction; nothing in this class updates it afterwards.
     */
    protected void getMetrics(Resources res) {
        DisplayMetrics metrics = res.getDisplayMetrics();
        mDisplayWidth = metrics.widthPixels;
        mDisplayHeight = metrics.heightPixels;
    }

    public abstract void draw(Canvas canvas);

    public abstract void load(Context context, float startMidX, float startMidY);

    public abstract void unload();

    public boolean setPos(PositionAndScale newPosition) {
        // The offsets are used as the centre along with the per-axis scales; the uniform scale in
        // PositionAndScale is not read.
        return setPos(newPosition.getXOff(), newPosition.getYOff(), newPosition.getScaleX(), newPosition.getScaleY(),
                newPosition.getAngle());
    }

    protected boolean setPos(float centerX, float centerY, float scaleX, float scaleY, float angle) {
        // Example: width 100 at scaleX 2 around centre x 300 gives halfWidth 100, so minX 200 and
        // maxX 400. While mWidth and mHeight are 0, the bounds collapse to the centre.
        float halfWidth = mWidth * scaleX * 0.5f;
        float halfHeight = mHeight * scaleY * 0.5f;
        mCenterX = centerX;
        mCenterY = centerY;
        mScaleX = scaleX;
        mScaleY = scaleY;
        mAngle = angle;
        mMinX = centerX - halfWidth;
        mMaxX = centerX + halfWidth;
        mMinY = centerY - halfHeight;
        mMaxY = centerY + halfHeight;
        // Here the position is accepted in every case.
        return true;
    }

    /**
     * Whether the point lies on the image as it is drawn, rotation included.
     */
    public boolean containsPoint(float x, float y) {
        // Rotating by the negative angle moves the point into the image's own axes. Example:
        // centre (0,0), width 100, height 20, scale 1, angle π/2; point (0,40) gives localX 40 and
        // localY 0, which is inside because 40 ≤ 50 and 0 ≤ 10.
        double cos = Math.cos(-mAngle);
        double sin = Math.sin(-mAngle);
        float dx = x - mCenterX;
        float dy = y - mCenterY;
        double localX = dx * cos - dy * sin;
        double localY = dx * sin + dy * cos;
        return Math.abs(localX) <= (mMaxX - mMinX) * 0.5f && Math.abs(localY) <= (mMaxY - mMinY) * 0.5f;
    }

    public float getCenterX() {
        return mCenterX;
    }

    public float getCenterY() {
        return mCenterY;
    }

    public float getScaleX() {
        return mScaleX;
    }

    public float getScaleY() {
        return mScaleY;
    }

    public float getAngle() {
        return mAngle;
    }
}
