package lv.synelor.pf.ui.shared.util.mask;

/**
 * Where an object is: its centre, its scale and its angle in radians.
 */
public class PositionAndScale {

    private float mXOff, mYOff;
    private float mScale = 1, mScaleX = 1, mScaleY = 1;
    private float mAngle;

    /**
     * The values whose update flag is false keep what they were.
     */
    public void set(float xOff, float yOff, boolean updateScale, float scale, boolean updateScaleXY, float scaleX,
            float scaleY, boolean updateAngle, float angle) {
        mXOff = xOff;
        mYOff = yOff;
        if (updateScale) {
            mScale = scale;
        }
        if (updateScaleXY) {
            mScaleX = scaleX;
            mScaleY = scaleY;
        }
        if (updateAngle) {
            mAngle = angle;
        }
    }

    public float getXOff() {
        return mXOff;
    }

    public float getYOff() {
        return mYOff;
    }

    public float getScale() {
        return mScale;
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
