package lv.synelor.pf.ui.shared.util;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

/**
 * {@link AspectRatioMeasureHelper} which helps to keep actual drawable aspect
 * ratio while resizing the view, based on {@link View.MeasureSpec}.
 * 
 */
public class AspectRatioMeasureHelper {

    /**
     * @return array with width measure spec [0] and height measure spec [1].
     */
    public static int[] measure(ImageView view, int widthMeasureSpec, int heightMeasureSpec) {
        int w = View.MeasureSpec.getSize(widthMeasureSpec);
        int h = View.MeasureSpec.getSize(heightMeasureSpec);

        Drawable drawable = view.getDrawable();
        if (drawable != null) {
            float aspectRatio = (float) drawable.getIntrinsicWidth() / drawable.getIntrinsicHeight();

            final int widthMode = View.MeasureSpec.getMode(widthMeasureSpec);
            // Only an EXACTLY width is kept; AT_MOST and UNSPECIFIED derive width from the height,
            // e.g. height 300 with ratio 2 gives 600.
            if (widthMode == View.MeasureSpec.EXACTLY) {
                // Fixed size in width dimension. Adjust the height according to
                // the aspect
                // ratio.
                h = (int) ((float) w / aspectRatio);
            } else {
                // In this case the height should be fixed. Calculate width
                // according to
                // the aspect ratio.
                w = (int) ((float) h * aspectRatio);
            }

        }

        // Both specs come back EXACTLY, even with no drawable, when the sizes are unchanged.
        return new int[] { View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY) };
    }
}
