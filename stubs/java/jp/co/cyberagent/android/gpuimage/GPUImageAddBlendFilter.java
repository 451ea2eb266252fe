package jp.co.cyberagent.android.gpuimage;

import android.graphics.BlendMode;

/**
 * Part of the GPUImage stand-in: the PLUS blend.
 */
public class GPUImageAddBlendFilter extends GPUImageTwoInputFilter {

    public GPUImageAddBlendFilter() {
        super(BlendMode.PLUS);
    }
}
