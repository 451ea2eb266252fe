/*
 * Square image view that shows a mask preview loaded asynchronously through the
 * AlphaAsyncImageView hooks. setMask stores the pack and mask and triggers a load unless the same
 * mask is already bound. The overrides supply a memory cache lookup keyed by mask and a
 * MaskImageLoader that decodes through DecorationManager at the content width. They also supply a
 * check that a finished loader still matches the bound mask, and a cache store once a bitmap
 * arrives.
 */
package lv.synelor.pf.ui.main.mask.maskpack;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.util.Log;

import java.io.IOException;

import lv.synelor.pf.R;
import lv.synelor.pf.model.decoration.Mask;
import lv.synelor.pf.model.decoration.MaskPack;
import lv.synelor.pf.ui.shared.graphics.IVDarkenStateDrawable;
import lv.synelor.pf.ui.shared.view.AlphaAsyncImageView;
import lv.synelor.pf.ui.shared.view.asyncimageview.ImageLoader;
import lv.synelor.pf.util.decoration.DecorationManager;
import lv.synelor.tools.util.graphics.cache.BitmapMemoryLruCache;

public class MaskPreviewView extends AlphaAsyncImageView {

    private MaskPack mMaskPack;
    private Mask mMask;
    private BitmapMemoryLruCache<Mask> mMemoryCache;

    public MaskPreviewView(Context context) {
        super(context);
        onCreate();
    }

    public MaskPreviewView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        onCreate();
    }

    public MaskPreviewView(Context context, AttributeSet attrs) {
        super(context, attrs);
        onCreate();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        int padding = getResources().getDimensionPixelSize(R.dimen.padding_large);
        setPadding(padding, padding, padding, padding);
        setBackgroundDrawable(new IVDarkenStateDrawable(this));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width spec is passed for both dimensions, which makes the view square at its column
        // width.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }

    @Override
    protected ImageLoader getImageLoader() {
        // The target size is the content width; for example 300 px measured with 24 px padding on
        // each side gives 252. The result is null while no mask is bound.
        return mMask != null ?
                new MaskImageLoader(mMaskPack, mMask, getMeasuredWidth() - getPaddingLeft() - getPaddingRight()) : null;
    }

    @Override
    protected Bitmap tryGetFromMemory() {
        return mMemoryCache != null && mMask != null ? mMemoryCache.get(mMask) : null;
    }

    @Override
    protected boolean isCurrentImageLoaderValid(ImageLoader loader) {
        // A loader built for an earlier mask of a recycled cell compares unequal to the bound
        // mask, so its result can be recognized as stale.
        return ((MaskImageLoader) loader).getMask().equals(mMask);
    }

    @Override
    public void onImageLoaded(Bitmap bitmap) {
        super.onImageLoaded(bitmap);

        // mMemoryCache must be set before any load finishes; the adapter sets it when it creates
        // the holder.
        mMemoryCache.put(mMask, bitmap);
    }

    public final void setMask(MaskPack pack, Mask mask) {
        // Rebinding an equal mask skips the reload; the mask argument must not be null.
        if (!mask.equals(mMask)) {
            mMaskPack = pack;
            mMask = mask;

            loadImageIfNecessary(false);
        }
    }

    public final void setMemoryCache(BitmapMemoryLruCache<Mask> cache) {
        mMemoryCache = cache;
    }

    private static final class MaskImageLoader extends ImageLoader {

        private final Mask mMask;
        private final int mSize;
        private MaskPack mMaskPack;

        public MaskImageLoader(MaskPack pack, Mask mask, int size) {
            mMaskPack = pack;
            mMask = mask;
            mSize = size;
        }

        @Override
        protected Bitmap loadImage() {
            Bitmap bitmap;

            try {
                // An IOException is logged and yields a null bitmap instead of propagating.
                bitmap = DecorationManager.getInstance().getBitmap(mMaskPack, mMask, mSize);
            } catch (IOException exc) {
                Log.e("MaskPreviewView", "Unable load mask", exc);
                bitmap = null;
            }
            return bitmap;
        }

        public final Mask getMask() {
            return mMask;
        }
    }
}
