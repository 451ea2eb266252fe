/*
 * Reports whether the device counts as a tablet by reading a boolean resource.
 */
package lv.synelor.pf.ui.shared.util;

import android.content.Context;

import lv.synelor.pf.R;

/**
 * Various screen size related utils.
 * 
 */
public class ScreenUtil {

    public static final boolean isTablet(Context context) {
        return context.getResources().getBoolean(R.bool.tablet);
    }
}
