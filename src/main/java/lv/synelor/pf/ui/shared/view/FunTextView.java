/*
 * A TextView that sets the FunTypefaceProvider typeface and, when the first FunTextView styleable
 * attribute is true or absent, a text shadow taken from resource values. The shadow flag has to be
 * read before styling runs, and in edit mode neither step happens.
 */
package lv.synelor.pf.ui.shared.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.TextView;

import lv.synelor.pf.R;
import lv.synelor.pf.util.FunTypefaceProvider;

public class FunTextView extends TextView {
    private boolean mShadowEnabled;

    public FunTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Order matters: onCreate consults mShadowEnabled, which this call fills in.
        updateAttrs(attrs, defStyle);
        onCreate();
    }

    public FunTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        updateAttrs(attrs, R.style.Theme_App);
        onCreate();
    }

    public FunTextView(Context context) {
        // Without attributes, mShadowEnabled is never set and stays false, so this constructor
        // gives no shadow even though the XML default is true.
        super(context);
        onCreate();
    }

    private void updateAttrs(AttributeSet attrs, int defStyle) {
        if (!isInEditMode()) {
            TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.FunTextView, defStyle, 0);
            // The attribute is read at index 0 of the FunTextView styleable, with true as the
            // fallback.
            mShadowEnabled = typedArray.getBoolean(0, true);
            typedArray.recycle();
        }
    }

    private final void onCreate() {
        if (!isInEditMode()) {
            setTypeface(FunTypefaceProvider.getInstance(getContext()).getFunTypeface());

            // The shadow is offset only downward by shadowDy, with no horizontal shift.
            if (mShadowEnabled) {
                float shadowRadius = getResources().getDimensionPixelSize(R.dimen.fun_tv_shadow_radius);
                float shadowDy = getResources().getDimensionPixelSize(R.dimen.fun_tv_shadow_dy);
                int shadowColor = getResources().getColor(R.color.fun_tv_shadow);
                setShadowLayer(shadowRadius, 0f, shadowDy, shadowColor);
            }
        }
    }
}
