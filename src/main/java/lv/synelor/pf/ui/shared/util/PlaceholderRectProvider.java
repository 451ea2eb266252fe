package lv.synelor.pf.ui.shared.util;

import android.graphics.Rect;

/**
 * Simple interface which provides the position of a placeholder view on
 * screen.
 */
public interface PlaceholderRectProvider {

    /**
     * Returns the placeholder view's bounds in screen coordinates.
     */
    public Rect getPlaceholderRect();
}
