package lv.synelor.pf.ui.shared.graphics;

import android.content.Context;
import android.util.StateSet;

/**
 * Draws a drawable resource, darkened while pressed.
 */
public class ResDarkenStateDrawable extends DarkenStateDrawable {

    public ResDarkenStateDrawable(Context context, int drawableRes) {
        super(context);
        addState(StateSet.WILD_CARD, context.getResources().getDrawable(drawableRes));
        // onStateChange never selects a child, so the only one is selected here.
        selectDrawable(0);
    }

    @Override
    protected void onPressedStateChanged(boolean pressed) {
        setColorFilter(pressed ? getDarkenColorFilter() : null);
    }
}
