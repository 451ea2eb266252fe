/*
 * Wraps View.postOnAnimation, an API 16 method, in one class marked with @TargetApi.
 */
package lv.synelor.pf.ui.shared.view.photoview;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.View;

@TargetApi (Build.VERSION_CODES.JELLY_BEAN)
public class SDK16 {

    public static void postOnAnimation(View view, Runnable runnable) {
        view.postOnAnimation(runnable);
    }
}
