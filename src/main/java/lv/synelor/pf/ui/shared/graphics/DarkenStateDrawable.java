/*
 * Turns a StateListDrawable's state updates into a pressed/unpressed signal. onStateChange scans
 * each new state set for state_pressed, calls the subclass hook only when that flag flips, and
 * then redraws. A multiply color filter, built once from a color resource, is kept for subclasses
 * to apply while pressed.
 */
package lv.synelor.pf.ui.shared.graphics;

import android.content.Context;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.StateListDrawable;

import lv.synelor.pf.R;

/**
 * Special {@link StateListDrawable} that listens for pressed state changes, and
 * provides a {@link #getDarkenColorFilter()}
 */
public abstract class DarkenStateDrawable extends StateListDrawable {
    /**
     * Last seen pressed flag; each new state set is compared against it, so repeated sets with the
     * same flag are ignored.
     */
    private boolean mPressed;

    private PorterDuffColorFilter mSelectionFilter;

    public DarkenStateDrawable(Context context) {
        int selectionDarkenColor = context.getResources().getColor(R.color.selection_darken);
        mSelectionFilter = new PorterDuffColorFilter(selectionDarkenColor, PorterDuff.Mode.MULTIPLY);
    }

    @Override
    protected boolean onStateChange(int[] states) {
        boolean stateful = false;

        boolean pressed = false;
        for (int attr : states) {
            if (attr == android.R.attr.state_pressed) {
                pressed = true;
                break;
            }
        }

        // Only a flip of the flag counts as a change; otherwise the hook and invalidate are
        // skipped and false is returned.
        if (pressed && !mPressed) {
            mPressed = true;
            stateful = true;
            onPressedStateChanged(mPressed);
        } else if (!pressed && mPressed) {
            mPressed = false;
            stateful = true;
            onPressedStateChanged(mPressed);
        }

        if (stateful) {
            invalidateSelf();
        }

        return stateful;
    }

    /**
     * Subclasses should implement this and handle the color filter themselves.
     * 
     * @param pressed <code>true</code> if is pressed, <code>false</code> if not
     *            pressed.
     */
    protected abstract void onPressedStateChanged(boolean pressed);

    public boolean isPressed() {
        return mPressed;
    }

    public ColorFilter getDarkenColorFilter() {
        return mSelectionFilter;
    }
}
