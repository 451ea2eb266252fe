/*
 * A Button that takes its typeface from FunTypefaceProvider and, unless the first FunTextView
 * styleable attribute is false, a text shadow built from resource dimensions and a color. Both
 * steps are skipped in edit mode.
 */
package lv.synelor.pf.ui.shared.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.Button;

import lv.synelor.pf.R;
import lv.synelor.pf.util.FunTypefaceProvider;

public class FunButton extends Button {
    private boolean mShadowEnabled;

    public FunButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Must run before onCreate, which reads mShadowEnabled.
        updateAttrs(attrs, defStyle);
        onCreate();
    }

    public FunButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        updateAttrs(attrs, R.style.Theme_App);
        onCreate();
    }

    public FunButton(Context context) {
        // No attributes are read here, so mShadowEnabled stays false and this button gets no
        // shadow.
        super(context);
        onCreate();
    }

    private void updateAttrs(AttributeSet attrs, int defStyle) {
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.FunTextView, defStyle, 0);
        // Defaults to true when the attribute is absent.
        mShadowEnabled = typedArray.getBoolean(0, true);
        typedArray.recycle();
    }

    private final void onCreate() {
        if (!isInEditMode()) {
            setTypeface(FunTypefaceProvider.getInstance(getContext()).getFunTypeface());
            if (mShadowEnabled) {
                float shadowRadius = getResources().getDimensionPixelSize(R.dimen.fun_tv_shadow_radius);
                float shadowDy = getResources().getDimensionPixelSize(R.dimen.fun_tv_shadow_dy);
                int shadowColor = getResources().getColor(R.color.fun_tv_shadow);
                // Horizontal offset is 0, so the shadow falls only vertically by shadowDy.
                setShadowLayer(shadowRadius, 0f, shadowDy, shadowColor);
            }
        }
    }
}
