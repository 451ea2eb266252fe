package jp.co.cyberagent.android.gpuimage;

import android.graphics.BlendMode;

/**
 * Part of the GPUImage stand-in: the SOFT_LIGHT blend.
 */
public class GPUImageSoftLightBlendFilter extends GPUImageTwoInputFilter {

    public GPUImageSoftLightBlendFilter() {
        super(BlendMode.SOFT_LIGHT);
    }
}
