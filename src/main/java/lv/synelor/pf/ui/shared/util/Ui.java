/*
 * Removes a pre-draw listener through the view's current ViewTreeObserver, which is looked up on
 * every call.
 */
package lv.synelor.pf.ui.shared.util;

import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewTreeObserver;

public class Ui {

    public static void removeListener(@NonNull View view, @NonNull ViewTreeObserver.OnPreDrawListener preDrawListener) {
        view.getViewTreeObserver().removeOnPreDrawListener(preDrawListener);
    }
}
