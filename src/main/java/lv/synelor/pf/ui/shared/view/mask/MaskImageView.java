/*
 * Draws a z-ordered list of mask entities inside the free-transform area and lets the user select,
 * drag, scale and rotate them by touch. List order is draw order: the last entry is drawn on top
 * and is hit first. A touch inside the draw rect first updates the selection on a single-finger
 * down. It is then passed to a multi-touch controller, which calls back into this view through
 * getDraggableObjectAtPoint, selectObject, getPositionAndScale and setPositionAndScale. Each
 * selection change reports the entity's mask, or null, to an optional listener. Copy, flip,
 * send-to-back and remove all act on the currently selected entity.
 */
package lv.synelor.pf.ui.shared.view.mask;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import lv.synelor.pf.R;
import lv.synelor.pf.model.decoration.Mask;
import lv.synelor.pf.model.decoration.MaskPack;
import lv.synelor.pf.ui.shared.util.mask.MaskEntity;
import lv.synelor.pf.ui.shared.util.mask.MultiTouchController;
import lv.synelor.pf.ui.shared.util.mask.MultiTouchObjectCanvas;
import lv.synelor.pf.ui.shared.util.mask.PointInfo;
import lv.synelor.pf.ui.shared.util.mask.PositionAndScale;
import lv.synelor.tools.ui.util.UIThreadUtil;
import lv.synelor.tools.ui.view.FreeTransformView;

public class MaskImageView extends FreeTransformView implements MultiTouchObjectCanvas<MaskEntity> {

    public interface OnMaskSelectionListener {
        void onMaskSelected(Mask mask);
    }

    private static final int UI_MODE_ROTATE = 1;
    /**
     * Copy-on-write list, so a for-each loop iterates a snapshot and does not throw if an
     * animation callback or a touch handler changes the list meanwhile.
     */
    private final List<MaskEntity> mImages = new CopyOnWriteArrayList<MaskEntity>();
    private final MultiTouchController<MaskEntity> multiTouchController = new MultiTouchController<MaskEntity>(this);
    private final PointInfo currTouchPoint = new PointInfo();
    private final int mUIMode = UI_MODE_ROTATE;
    private final Paint mLinePaintTouchPointCircle = new Paint();
    /**
     * Every added entity shares this callback, so any change to an entity redraws the view;
     * postInvalidate allows it to be called off the UI thread.
     */
    private final MaskEntity.Callback mEntityCallback = new MaskEntity.Callback() {
        @Override
        public void onInvalidate(MaskEntity mask) {
            postInvalidate();
        }
    };
    private boolean mBlocked;
    private OnMaskSelectionListener onMaskSelectionListener;
    /**
     * Pixel offset read from resources; it is passed to CopyMaskHelper when a copy is placed.
     */
    private int mMaskCopyDistance;

    public MaskImageView(Context context) {
        super(context);
        onCreate();
    }

    public MaskImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        onCreate();
    }

    public MaskImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        onCreate();
    }

    public void onCreate() {
        mLinePaintTouchPointCircle.setColor(getContext().getResources().getColor(R.color.mask_selection));
        mLinePaintTouchPointCircle.setStrokeWidth(2);
        mLinePaintTouchPointCircle.setStyle(Paint.Style.STROKE);
        mLinePaintTouchPointCircle.setAntiAlias(true);
        mMaskCopyDistance = getResources().getDimensionPixelSize(R.dimen.copy_mask_distance);
    }

    public void loadImages(Context context) {
        int n = mImages.size();
        for (int i = 0; i < n; i++) {
            // Picks a random center that uses the rect's left/top as a margin on both sides; for
            // example, left 20 and width 400 give cx in [20, 380).
            float cx = mDrawRect.left + (float)(Math.random() * (mDrawRect.width() - mDrawRect.left * 2));
            float cy = mDrawRect.top + (float)(Math.random() * (mDrawRect.height() - mDrawRect.top * 2));
            MaskEntity mask = mImages.get(i);
            mask.load(context, cx, cy);
        }
    }

    /**
     * The callback is set before the entity joins the list, so it can request redraws from then
     * on; with needLoad false nothing is loaded here, as when an already loaded entity is copied.
     */
    public final void addMaskEntity(MaskEntity maskEntity, boolean needLoad) {
        maskEntity.setCallback(mEntityCallback);
        mImages.add(maskEntity);

        if (needLoad) {
            // Random location on screen
            float cx = mDrawRect.left + (float)(Math.random() * (mDrawRect.width() - mDrawRect.left * 2));
            float cy = mDrawRect.top + (float)(Math.random() * (mDrawRect.height() - mDrawRect.top * 2));
            maskEntity.load(getContext(), cx, cy);
        }
    }

    public void unloadImages() {
        int n = mImages.size();
        for (int i = 0; i < n; i++) {
            mImages.get(i).unload();
        }
    }

    /**
     * If an entity for an equal mask already exists, the new one reuses its drawable; otherwise it
     * is built from the pack at half the measured width. Adding, animating and selecting go
     * through UIThreadUtil.executeOnMain because they touch the view.
     */
    public final void addMask(final MaskPack maskPack, final Mask mask) throws IOException {
        MaskEntity maskEntity = getMaskEntity(mask);
        if (maskEntity == null) {
            maskEntity = new MaskEntity(getContext(), maskPack, mask, (int)(getMeasuredWidth() * 0.5f));
        } else {
            maskEntity = new MaskEntity(getContext(), mask, maskEntity.getImageDrawable());
        }

        final MaskEntity fEntity = maskEntity;
        UIThreadUtil.executeOnMain(new Runnable() {
            @Override
            public void run() {
                addMaskEntity(fEntity, true);
                // Animates the new entity's scale to 1.
                fEntity.animateScale(1, null);
                selectMask(fEntity);
                MaskImageView.this.invalidate();
            }
        });
    }

    private MaskEntity getMaskEntity(final Mask mask) {
        for (MaskEntity maskEntity : mImages) {
            // Matches by Mask equality and returns the first match in list order.
            if(maskEntity.getMask().equals(mask)) {
                return maskEntity;
            }
        }
        return null;
    }

    @Override
    protected void draw(Canvas canvas, Rect drawRect) {
        drawMasks(canvas);
    }

    protected final void drawMasks(Canvas canvas) {
        int n = mImages.size();
        for (int i = 0; i < n; i++) {
            MaskEntity img = mImages.get(i);
            img.draw(canvas);
        }
    }

    public void trackballClicked() {
        invalidate();
    }

    public void setOnMaskSelectionListener(OnMaskSelectionListener onMaskSelectionListener) {
        this.onMaskSelectionListener = onMaskSelectionListener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean result = false;
        // Events outside the draw rect, or any event while blocked, return false and never reach
        // the controller, even a move or up of a gesture that started inside.
        if (mDrawRect.contains((int) event.getX(), (int) event.getY()) && !mBlocked) {
            selectImage(event);
            result = multiTouchController.onTouchEvent(event);
        }
        return result;
    }

    private final void selectImage(MotionEvent event) {
        // Only a single-finger down changes the selection. The scan runs from the end of the list
        // so the topmost hit wins, and every other entity is deselected in the same pass. If the
        // tap hits nothing, the listener receives null.
        if (event.getAction() == MotionEvent.ACTION_DOWN && event.getPointerCount() == 1) {
            final float x = event.getX();
            final float y = event.getY();
            MaskEntity maskEntity = null;
            int n = mImages.size();
            for (int i = n - 1; i >= 0; i--) {
                MaskEntity img = mImages.get(i);
                boolean isSelected = maskEntity == null && img.containsPoint(x, y);
                if (isSelected) {
                    maskEntity = img;
                }
                // The bring-to-front animation runs only for a newly selected entity; tapping the
                // current selection again does not repeat it.
                if (isSelected && !img.isSelected()) {
                    img.animateSendToFront();
                }
                img.setSelected(isSelected);
            }
            invalidate();
            if (onMaskSelectionListener != null) {
                onMaskSelectionListener.onMaskSelected(getMask(maskEntity));
            }
        }
    }

    @Override
    public MaskEntity getDraggableObjectAtPoint(PointInfo touchPoint) {
        final float x = touchPoint.getX();
        final float y = touchPoint.getY();
        int n = mImages.size();
        for (int i = n - 1; i >= 0; i--) {
            MaskEntity img = mImages.get(i);
            if (img.containsPoint(x, y)) {
                return img;
            }
        }
        return null;
    }

    @Override
    public void selectObject(MaskEntity img, PointInfo touchPoint) {
        currTouchPoint.set(touchPoint);
        if (img != null) {
            Iterator<MaskEntity> iterator = mImages.iterator();
            while (iterator.hasNext()) {
                MaskEntity mask = iterator.next();
                mask.setSelected(mask.equals(img));
            }

            // Removing and then re-adding moves the entity to the end of the list, so it draws on
            // top and is hit first.
            mImages.remove(img);
            mImages.add(img);

            if (onMaskSelectionListener != null) {
                onMaskSelectionListener.onMaskSelected(getMask(img));
            }
        }
        invalidate();
    }

    @Override
    public void getPositionAndScale(MaskEntity img, PositionAndScale objPosAndScaleOut) {
        // The uniform scale is the mean of the X and Y scales, e.g. 0.8 and 1.2 give 1.0.
        objPosAndScaleOut.set(img.getCenterX(), img.getCenterY(),
                              true,
                              0.5f * (img.getScaleX() + img.getScaleY()),
                              true,
                              img.getScaleX(), img.getScaleY(),
                              true,
                              img.getAngle());
    }

    @Override
    public boolean setPositionAndScale(MaskEntity img, PositionAndScale newImgPosAndScale, PointInfo touchPoint) {
        currTouchPoint.set(touchPoint);
        // Redraws only when the entity accepts the new position and scale.
        boolean ok = img.setPos(newImgPosAndScale);
        if (ok) {
            invalidate();
        }
        return ok;
    }

    @Override
    public boolean pointInObjectGrabArea(PointInfo touchPoint, MaskEntity img) {
        return false;
    }

    @Override
    public float adjustAngleDiff(MaskEntity img, float angle) {
        // A flipped entity (flip scale -1) gets the angle change negated, e.g. +10 becomes -10.
        return img.getFlipScale() == -1 ? -angle : angle;
    }

    public final void removeSelectedMask() {
        final MaskEntity entity = getSelectedMaskEntity();
        if (entity == null) {
            return;
        }
        // Removal waits until the shrink-to-zero animation ends. The last remaining entity then
        // becomes the selection, or null if the list is empty.
        entity.animateScale(0, new Runnable() {
            @Override
            public void run() {
                mImages.remove(entity);
                MaskEntity newSelection = null;
                if (!mImages.isEmpty()) {
                    newSelection = mImages.get(mImages.size() - 1);
                }
                selectMask(newSelection);
            }
        });
    }

    /**
     * Clears the list without unloading the entities or notifying the listener.
     */
    public final void removeAllMask() {
        mImages.clear();
        invalidate();
    }

    /**
     * Expects a selected entity and a non-empty list. Moving the entity to index 0 draws it
     * beneath all others and makes it the last to be hit.
     */
    public final void sendToBackSelectedMask() {
        final MaskEntity maskEntity = getSelectedMaskEntity();
        if (!mImages.get(0).equals(maskEntity)) {
            mImages.remove(maskEntity);
            mImages.add(0, maskEntity);
            maskEntity.animateSendToBack();
            invalidate();
        }
    }

    private final MaskEntity getSelectedMaskEntity() {
        for (MaskEntity maskEntity : mImages) {
            if (maskEntity.isSelected()) {
                return maskEntity;
            }
        }
        return null;
    }

    /**
     * Expects a selected entity. The copy is added without loading and selected, then
     * CopyMaskHelper.moveMask offsets it using the other entities, the copy distance and the draw
     * rect.
     */
    public final void copySelectedMask() {
        MaskEntity maskEntity = getSelectedMaskEntity();
        maskEntity = new MaskEntity(getContext(), maskEntity);
        addMaskEntity(maskEntity, false);
        selectMask(maskEntity);
        CopyMaskHelper.moveMask(maskEntity, mImages, mMaskCopyDistance, mDrawRect);
        invalidate();
    }

    /**
     * Expects a selected entity.
     */
    public final void flipSelectedMask() {
        final MaskEntity maskEntity = getSelectedMaskEntity();
        maskEntity.toggleFlip();
        invalidate();
    }

    private final Mask getMask(MaskEntity maskEntity) {
        return maskEntity != null ? maskEntity.getMask() : null;
    }

    /**
     * Returns the live list rather than a copy, so changes to it alter what is drawn.
     */
    public final List<MaskEntity> getMaskEntities() {
        return mImages;
    }

    /**
     * Passing null, or an entity not in the list, deselects all entities; the listener is notified
     * in every case.
     */
    public final void selectMask(MaskEntity maskEntity) {
        for (MaskEntity entity : mImages) {
            entity.setSelected(entity.equals(maskEntity));
        }
        if (onMaskSelectionListener != null) {
            onMaskSelectionListener.onMaskSelected(getMask(maskEntity));
        }
        invalidate();
    }

    /**
     * Either value clears the selection and notifies the listener with null.
     */
    public final void setBlocked(boolean blocked) {
        mBlocked = blocked;
        selectMask(null);
    }

    /**
     * Like removeAllMask, but uses postInvalidate so it can run off the UI thread.
     */
    public void recycle() {
        mImages.clear();
        postInvalidate();
    }
}
