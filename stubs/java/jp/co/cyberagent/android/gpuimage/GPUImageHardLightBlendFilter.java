package jp.co.cyberagent.android.gpuimage;

import android.graphics.BlendMode;

/**
 * Part of the GPUImage stand-in: the HARD_LIGHT blend.
 */
public class GPUImageHardLightBlendFilter extends GPUImageTwoInputFilter {

    public GPUImageHardLightBlendFilter() {
        super(BlendMode.HARD_LIGHT);
    }
}
