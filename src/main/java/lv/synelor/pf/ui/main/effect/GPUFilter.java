/*
 * Maps each supported two-input GPUImage blend or lookup filter to a constant that builds it.
 * Callers use createFilter(Bitmap) to get a new filter with its second input image already set.
 */
package lv.synelor.pf.ui.main.effect;

import android.graphics.Bitmap;

import jp.co.cyberagent.android.gpuimage.GPUImageAddBlendFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageHardLightBlendFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageLookupFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageMultiplyBlendFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageScreenBlendFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSoftLightBlendFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageTwoInputFilter;

public enum GPUFilter {

    SCREEN_BLEND_FILTER{
        @Override
        GPUImageTwoInputFilter createFilter() {
            return new GPUImageScreenBlendFilter();
        }
    },
    ADD_BLEND_FILTER {
        @Override
        GPUImageTwoInputFilter createFilter() {
            return new GPUImageAddBlendFilter();
        }
    },
    SOFT_LIGHT_BLEND_FILTER {
        @Override
        GPUImageTwoInputFilter createFilter() {
            return new GPUImageSoftLightBlendFilter();
        }
    },
    HARD_LIGHT_BLEND_FILTER {
        @Override
        GPUImageTwoInputFilter createFilter() {
            return new GPUImageHardLightBlendFilter();
        }
    },
    MULTIPLY_BLEND_FILTER {
        @Override
        GPUImageTwoInputFilter createFilter() {
            return new GPUImageMultiplyBlendFilter();
        }
    },
    LOOKUP_FILTER {
        @Override
        GPUImageTwoInputFilter createFilter() {
            return new GPUImageLookupFilter();
        }
    };

    /**
     * Each constant overrides this to return a new, unconfigured filter, so separate calls never
     * share a filter instance.
     */
    abstract GPUImageTwoInputFilter createFilter();

    /**
     * Builds this constant's filter and hands it the bitmap through setBitmap, so the returned
     * filter is ready to combine that bitmap with whatever image it is applied to.
     */
    public GPUImageTwoInputFilter createFilter(Bitmap bitmap) {
        GPUImageTwoInputFilter filter = createFilter();
        filter.setBitmap(bitmap);
        return filter;
    }

}
