package jp.co.cyberagent.android.gpuimage;

import android.graphics.BlendMode;

/**
 * Part of the GPUImage stand-in: the MULTIPLY blend.
 */
public class GPUImageMultiplyBlendFilter extends GPUImageTwoInputFilter {

    public GPUImageMultiplyBlendFilter() {
        super(BlendMode.MULTIPLY);
    }
}
