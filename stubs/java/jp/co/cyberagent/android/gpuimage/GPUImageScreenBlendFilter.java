package jp.co.cyberagent.android.gpuimage;

import android.graphics.BlendMode;

/**
 * Part of the GPUImage stand-in: the SCREEN blend.
 */
public class GPUImageScreenBlendFilter extends GPUImageTwoInputFilter {

    public GPUImageScreenBlendFilter() {
        super(BlendMode.SCREEN);
    }
}
