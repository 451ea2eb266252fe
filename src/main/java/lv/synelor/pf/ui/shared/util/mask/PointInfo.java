package lv.synelor.pf.ui.shared.util.mask;

import android.view.MotionEvent;

/**
 * The touch of one moment: the point of one finger, or for two or more fingers the midpoint of
 * the first two with their distance and the angle of the line between them.
 */
public class PointInfo {

    private int mPointerCount;
    private float mX, mY;
    private float mDistance;
    private float mAngle;

    void set(MotionEvent event) {
        mPointerCount = event.getPointerCount();
        int first = 0;
        int second = 1;
        // A lifted finger no longer counts.
        if (event.getActionMasked() == MotionEvent.ACTION_POINTER_UP) {
            int up = event.getActionIndex();
            first = up == 0 ? 1 : 0;
            second = up <= 1 ? 2 : 1;
            mPointerCount--;
        }
        if (mPointerCount >= 2) {
            float x0 = event.getX(first), y0 = event.getY(first);
            float x1 = event.getX(second), y1 = event.getY(second);
            mX = (x0 + x1) * 0.5f;
            mY = (y0 + y1) * 0.5f;
            mDistance = (float) Math.hypot(x1 - x0, y1 - y0);
            mAngle = (float) Math.atan2(y1 - y0, x1 - x0);
        } else {
            mX = event.getX(first);
            mY = event.getY(first);
            mDistance = 0;
            mAngle = 0;
        }
    }

    public void set(PointInfo other) {
        mPointerCount = other.mPointerCount;
        mX = other.mX;
        mY = other.mY;
        mDistance = other.mDistance;
        mAngle = other.mAngle;
    }

    public float getX() {
        return mX;
    }

    public float getY() {
        return mY;
    }

    public boolean isMultiTouch() {
        return mPointerCount >= 2;
    }

    public float getDistance() {
        return mDistance;
    }

    public float getAngle() {
        return mAngle;
    }
}
