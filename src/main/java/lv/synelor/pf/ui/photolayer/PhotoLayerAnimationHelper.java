/*
 * Holds package-visible extra keys for a cached image path, a position and a size.
 * makeScaleInAnimationBundle returns a new empty Bundle and does not read its view argument.
 */
package lv.synelor.pf.ui.photolayer;

import android.os.Bundle;
import android.widget.ImageView;

public final class PhotoLayerAnimationHelper {

    @SuppressWarnings("WeakerAccess")
    static final String EXTRA_PHOTO_CACHE_PATH = "ab_pcp";

    @SuppressWarnings("WeakerAccess")
    static final String EXTRA_X = "ab_x";

    @SuppressWarnings("WeakerAccess")
    static final String EXTRA_Y = "ab_y";

    @SuppressWarnings("WeakerAccess")
    static final String EXTRA_WIDTH = "ab_wdth";

    @SuppressWarnings("WeakerAccess")
    static final String EXTRA_HEIGHT = "ab_hght";

    public static Bundle makeScaleInAnimationBundle(ImageView instanceView) {
        Bundle bundle = new Bundle();
        return bundle;
    }

}
