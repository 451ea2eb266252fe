/*
 * Lets a multi-touch controller find the object of type T under a touch point, read and write its
 * position and scale, select it, and adjust its rotation delta.
 */
package lv.synelor.pf.ui.shared.util.mask;

public interface MultiTouchObjectCanvas<T> {

    T getDraggableObjectAtPoint(PointInfo touchPoint);

    void getPositionAndScale(T obj, PositionAndScale objPosAndScaleOut);

    boolean setPositionAndScale(T obj, PositionAndScale newObjPosAndScale, PointInfo touchPoint);

    void selectObject(T obj, PointInfo touchPoint);

    boolean pointInObjectGrabArea(PointInfo touchPoint, T obj);

    float adjustAngleDiff(T obj, float deltaAngle);
}
