/*
 * An EditText that uses the typeface from FunTypefaceProvider. Unless the first FunTextView
 * styleable attribute turns it off, it also draws a downward text shadow whose radius, offset and
 * color come from resources. Nothing is applied in edit mode.
 */
package lv.synelor.pf.ui.shared.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.EditText;

import lv.synelor.pf.R;
import lv.synelor.pf.util.FunTypefaceProvider;

public class FunEditText extends EditText {
    private boolean mShadowEnabled;

    public FunEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The attribute is read first because onCreate decides on the shadow from mShadowEnabled.
        updateAttrs(attrs, defStyle);
        onCreate();
    }

    public FunEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        updateAttrs(attrs, R.style.Theme_App);
        onCreate();
    }

    public FunEditText(Context context) {
        // Skips updateAttrs, so mShadowEnabled keeps its false default and no shadow is set.
        super(context);
        onCreate();
    }

    private void updateAttrs(AttributeSet attrs, int defStyle) {
        // In edit mode the attribute is not read, and onCreate skips all styling anyway.
        if (!isInEditMode()) {
            TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.FunTextView, defStyle, 0);
            mShadowEnabled = typedArray.getBoolean(0, true);
            typedArray.recycle();
        }
    }

    private final void onCreate() {
        if (!isInEditMode()) {
            setTypeface(FunTypefaceProvider.getInstance(getContext()).getFunTypeface());

            // The shadow has a zero x offset; its radius and y offset are whole pixel sizes
            // converted to float.
            if (mShadowEnabled) {
                float shadowRadius = getResources().getDimensionPixelSize(R.dimen.fun_tv_shadow_radius);
                float shadowDy = getResources().getDimensionPixelSize(R.dimen.fun_tv_shadow_dy);
                int shadowColor = getResources().getColor(R.color.fun_tv_shadow);
                setShadowLayer(shadowRadius, 0f, shadowDy, shadowColor);
            }
        }
    }
}
