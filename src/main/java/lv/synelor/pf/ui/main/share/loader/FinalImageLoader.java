/*
 * Builds the finished edited picture in the background. It reads the main image from the shared
 * disk cache, then applies the user's masks, a lookup filter, an effect and a frame in that order,
 * each step returning the bitmap for the next. A step whose decoration is null passes its input
 * through, and a step that replaces the bitmap recycles the one it consumed, so only the latest
 * stays usable. One GPUImage serves both the filter and the effect step. The result is null when
 * the cached image is missing.
 */
package lv.synelor.pf.ui.main.share.loader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.content.AsyncTaskLoader;
import android.util.Log;

import java.io.IOException;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

import lv.synelor.pf.app.App;
import lv.synelor.pf.model.decoration.Effect;
import lv.synelor.pf.model.decoration.EffectPack;
import lv.synelor.pf.model.decoration.Filter;
import lv.synelor.pf.model.decoration.Frame;
import lv.synelor.pf.model.decoration.Mask;
import lv.synelor.pf.model.decoration.MaskPack;
import lv.synelor.pf.ui.main.effect.GPUFilter;
import lv.synelor.pf.ui.shared.util.mask.MaskEntity;
import lv.synelor.pf.util.Shared;
import lv.synelor.pf.util.decoration.DecorationManager;
import lv.synelor.pf.util.graphics.cache.BitmapLruDoubleCache;
import lv.synelor.tools.util.VMRuntimeHack;

public class FinalImageLoader extends AsyncTaskLoader<Bitmap> {

    /**
     * Passed to VMRuntimeHack.free before each decoration step and handed back with allocate in
     * that step's finally block, so every free of this size is matched by an allocate of the same
     * size.
     */
    private static final int HACKED_IMAGE_SIZE = 800000;

    private final Filter mFilter;

    private final Effect mEffect;

    private final Frame mFrame;

    private final List<MaskEntity> mMaskEntities;

    private final Rect mMaskAreaRect;

    public FinalImageLoader(Context context, List<MaskEntity> maskEntities, Filter filter, Effect effect, Frame frame, Rect maskAreaRect) {
        super(context);
        mFilter = filter;
        mEffect = effect;
        mFrame = frame;
        mMaskEntities = maskEntities;
        mMaskAreaRect = maskAreaRect;
    }

    @Override
    public Bitmap loadInBackground() {
        BitmapLruDoubleCache<String> cache = BitmapLruDoubleCache.getSharedCache();

        VMRuntimeHack.getInstance().free(1200000L);
        Bitmap image = cache.getFromDisk(Shared.MAIN_IMAGE_CACHE_PATH, false);

        if (image != null) {
            image = applyMasks(image);
            GPUImage gpuImage = new GPUImage(getContext());
            image = applyFilter(gpuImage, image);
            image = applyEffect(gpuImage, image);
            image = applyFrame(image);
        }

        return image;
    }

    /**
     * Draws every MaskEntity onto a mutable RGB_565 copy, since a Canvas needs a mutable bitmap;
     * with no entities the input is returned untouched. The input bitmap is not recycled here.
     */
    private final Bitmap applyMasks(Bitmap image) {
        if (mMaskEntities != null && !mMaskEntities.isEmpty()) {
            boolean hacked = false;
            // Entities are drawn in their own order, as on screen (the last one on top); a mask
            // bitmap is loaded once per run of equal masks.
            Bitmap modifiedImage = image.copy(Bitmap.Config.RGB_565, true);
            Canvas canvas = new Canvas(modifiedImage);
            Mask prevMask = null;
            Bitmap maskBitmap = null;
            for (MaskEntity me : mMaskEntities) {
                try {
                    Mask mask = me.getMask();
                    // Reference comparison: two equal but distinct Mask objects still trigger a
                    // reload.
                    if (mask != prevMask) {

                        prevMask = mask;

                        if (maskBitmap != null) {
                            // Only one mask bitmap is held at a time; the previous one is recycled
                            // before the next is loaded.
                            maskBitmap.recycle();
                        }

                        VMRuntimeHack.getInstance().free(HACKED_IMAGE_SIZE);
                        hacked = true;

                        // The remote pack cache is checked first and the local one only when it
                        // has no pack for this id; with neither, no new bitmap is loaded.
                        MaskPack pack = App.get(getContext()).getDecorationsCache().getRemoteMaskPack(mask.getPackId());
                        if (pack == null) {
                            pack = App.get(getContext()).getDecorationsCache().getLocalMaskPack(mask.getPackId());
                        }

                        if (pack != null) {
                            maskBitmap = DecorationManager.getInstance().getBitmap(pack, mask);
                        }
                    }

                    if (maskBitmap != null) {

                        BitmapDrawable bd = new BitmapDrawable(maskBitmap);
                        // Screen-to-image scale, taken from widths alone and applied to both axes.
                        // For example, an 800-pixel-wide mask area over a 1600-pixel image gives
                        // 2, and after the translate a point at (left + 100, top + 50) lands at
                        // (200, 100) in the image.
                        float multiplier = (float) modifiedImage.getWidth() / (float) mMaskAreaRect.width();

                        canvas.save();
                        canvas.scale(multiplier, multiplier);
                        canvas.translate(-mMaskAreaRect.left, -mMaskAreaRect.top);

                        me.drawToCanvas(canvas, bd);
                        canvas.restore();
                    }

                } catch (Exception e) {
                    // A failing entity is logged and skipped; the remaining entities are still
                    // drawn.
                    Log.e("FinalImageLoader", "Unable to draw mask " + me.getMask().getIndex(), e);
                } finally {

                    // Runs even after an exception, so the free done for a new mask is matched.
                    // hacked is reset so that later entities reusing the same mask do not allocate
                    // again.
                    if (hacked) {
                        VMRuntimeHack.getInstance().allocate(HACKED_IMAGE_SIZE);
                        hacked = false;
                    }
                }
            }
            if (maskBitmap != null) {
                maskBitmap.recycle();
            }
            image = modifiedImage;
        }
        return image;
    }

    /**
     * Applies the lookup filter built from mFilter's bitmap on the GPU. On success the source and
     * filter bitmaps are recycled and the new bitmap is returned; on IOException the source comes
     * back unchanged and unrecycled.
     */
    private final Bitmap applyFilter(GPUImage gpuImage, Bitmap sourceImage) {
        Bitmap result = sourceImage;
        if (mFilter != null) {
            boolean hacked = false;
            try {
                VMRuntimeHack.getInstance().free(HACKED_IMAGE_SIZE);
                hacked = true;

                Bitmap filterBitmap = DecorationManager.getInstance().getDecorationBitmap(getContext(), mFilter, false);
                GPUImageFilter lookupFilter = GPUFilter.LOOKUP_FILTER.createFilter(filterBitmap);

                gpuImage.setImage(sourceImage);
                gpuImage.setFilter(lookupFilter);

                result = gpuImage.getBitmapWithFilterApplied();

                filterBitmap.recycle();
                sourceImage.recycle();

            } catch (IOException e) {
                // do nothing
            } finally {
                if (hacked) {
                    VMRuntimeHack.getInstance().allocate(HACKED_IMAGE_SIZE);
                }
            }
        }
        return result;
    }

    private final Bitmap applyEffect(GPUImage gpuImage, Bitmap sourceImage) {
        Bitmap result = sourceImage;
        if (mEffect != null) {

            boolean hacked = false;
            try {
                VMRuntimeHack.getInstance().free(HACKED_IMAGE_SIZE);
                hacked = true;

                Bitmap effectBitmap;
                // Local effects load through getDecorationBitmap; others are fetched from their
                // effect pack by pack id.
                if (mEffect.isLocal()) {
                    effectBitmap = DecorationManager.getInstance().getDecorationBitmap(getContext(), mEffect, false);
                } else {
                    effectBitmap = DecorationManager.getInstance().getBitmap(EffectPack.TYPE, mEffect.getPackId(), mEffect);
                }

                // The effect chooses which GPU filter type wraps its bitmap, unlike applyFilter,
                // which always uses the lookup filter.
                GPUImageFilter filter = mEffect.getGPUFilter().createFilter(effectBitmap);

                gpuImage.setImage(sourceImage);
                gpuImage.setFilter(filter);

                result = gpuImage.getBitmapWithFilterApplied();

                effectBitmap.recycle();
                sourceImage.recycle();

            } catch (IOException e) {
                // do nothing
            } finally {
                if (hacked) {
                    VMRuntimeHack.getInstance().allocate(HACKED_IMAGE_SIZE);
                }
            }
        }
        return result;
    }

    /**
     * Draws the frame over a mutable RGB_565 copy of the image. The source is recycled right after
     * copying, before the frame bitmap is read, so if that read throws IOException the frameless
     * copy is returned.
     */
    private final Bitmap applyFrame(Bitmap sourceImage) {
        Bitmap image = sourceImage;
        boolean hacked = false;
        if (mFrame != null) {
            try {
                VMRuntimeHack.getInstance().free(HACKED_IMAGE_SIZE);
                hacked = true;

                image = sourceImage.copy(Bitmap.Config.RGB_565, true);
                sourceImage.recycle();

                Canvas canvas = new Canvas(image);

                Bitmap frameBitmap = DecorationManager.getInstance().getDecorationBitmap(getContext(), mFrame, false);

                BitmapDrawable frameDrawable = new BitmapDrawable(frameBitmap);
                // The frame is stretched to the full image size, whatever its own aspect ratio.
                frameDrawable.setBounds(0, 0, image.getWidth(), image.getHeight());
                frameDrawable.draw(canvas);

                frameBitmap.recycle();

            } catch (IOException e) {
                // do nothing;
            } finally {
                if (hacked) {
                    VMRuntimeHack.getInstance().allocate(HACKED_IMAGE_SIZE);
                }
            }
        }
        return image;
    }

}
