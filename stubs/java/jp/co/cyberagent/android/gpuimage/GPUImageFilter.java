package jp.co.cyberagent.android.gpuimage;

import android.graphics.Bitmap;

/**
 * Part of the GPUImage stand-in: the filter that leaves the image as it is.
 */
public class GPUImageFilter {

    Bitmap apply(Bitmap image) {
        return image.copy(Bitmap.Config.ARGB_8888, true);
    }
}
