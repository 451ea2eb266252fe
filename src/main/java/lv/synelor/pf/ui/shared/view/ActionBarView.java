/*
 * A RelativeLayout that every constructor finishes by giving it one fixed background: an
 * EqualOffsetTileDrawable built from the bg_ab_top resource.
 */
package lv.synelor.pf.ui.shared.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import lv.synelor.pf.R;
import lv.synelor.pf.ui.shared.graphics.EqualOffsetTileDrawable;

public class ActionBarView extends RelativeLayout {
    public ActionBarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        onCreate();
    }

    public ActionBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        onCreate();
    }

    public ActionBarView(Context context) {
        super(context);
        onCreate();
    }

    /**
     * Runs from each constructor after the superclass constructor. Because it is protected and not
     * final, a subclass override runs before that subclass's own field initializers.
     */
    protected void onCreate() {
        setBackgroundDrawable(new EqualOffsetTileDrawable(getResources(), R.drawable.bg_ab_top));
    }
}
