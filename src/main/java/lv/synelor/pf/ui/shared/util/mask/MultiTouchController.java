package lv.synelor.pf.ui.shared.util.mask;

import android.view.MotionEvent;

/**
 * Turns touch events into moves of the object under the first finger: one finger drags it, two
 * fingers also scale it by the change of their distance and turn it by the change of their angle,
 * as the canvas adjusts that angle.
 */
public class MultiTouchController<T> {

    private final MultiTouchObjectCanvas<T> mCanvas;
    private final PointInfo mCurrentPoint = new PointInfo();
    /**
     * The touch and the object's place when the fingers last went down or up; moves are measured
     * from them.
     */
    private final PointInfo mStartPoint = new PointInfo();
    private final PositionAndScale mStartPosition = new PositionAndScale();
    private final PositionAndScale mNewPosition = new PositionAndScale();
    private T mDragged;

    public MultiTouchController(MultiTouchObjectCanvas<T> canvas) {
        mCanvas = canvas;
    }

    public boolean onTouchEvent(MotionEvent event) {
        mCurrentPoint.set(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDragged = mCanvas.getDraggableObjectAtPoint(mCurrentPoint);
                mCanvas.selectObject(mDragged, mCurrentPoint);
                anchor();
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_POINTER_UP:
                anchor();
                break;
            case MotionEvent.ACTION_MOVE:
                if (mDragged != null) {
                    move();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mDragged = null;
                mCanvas.selectObject(null, mCurrentPoint);
                break;
        }
        return mDragged != null;
    }

    private void anchor() {
        if (mDragged != null) {
            mStartPoint.set(mCurrentPoint);
            mCanvas.getPositionAndScale(mDragged, mStartPosition);
        }
    }

    private void move() {
        float x = mStartPosition.getXOff() + mCurrentPoint.getX() - mStartPoint.getX();
        float y = mStartPosition.getYOff() + mCurrentPoint.getY() - mStartPoint.getY();
        float scale = 1;
        float angle = mStartPosition.getAngle();
        if (mCurrentPoint.isMultiTouch() && mStartPoint.isMultiTouch() && mStartPoint.getDistance() > 0) {
            scale = mCurrentPoint.getDistance() / mStartPoint.getDistance();
            angle += mCanvas.adjustAngleDiff(mDragged, mCurrentPoint.getAngle() - mStartPoint.getAngle());
        }
        mNewPosition.set(x, y, true, mStartPosition.getScale() * scale, true, mStartPosition.getScaleX() * scale,
                mStartPosition.getScaleY() * scale, true, angle);
        mCanvas.setPositionAndScale(mDragged, mNewPosition, mCurrentPoint);
    }
}
