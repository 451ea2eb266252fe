/*
 * Cuts the chosen square out of the full-resolution source and returns it at the crop rectangle's
 * on-screen size. The crop and display rectangles, given in view pixels, are scaled to source
 * pixels and mapped back from the displayed orientation to the file's stored orientation. The
 * region is then decoded with BitmapRegionDecoder and rotated upright. That region is written to
 * the shared disk cache as JPEG before the final scaling. An exception in these steps is logged
 * and gives a null result.
 */
package lv.synelor.pf.ui.main.crop;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.support.v4.content.AsyncTaskLoader;

import lv.synelor.pf.util.Shared;
import lv.synelor.pf.util.graphics.cache.BitmapLruDoubleCache;
import lv.synelor.tools.util.IOUtil;
import lv.synelor.tools.util.Logger;
import lv.synelor.tools.util.VMRuntimeHack;
import lv.synelor.tools.util.graphics.ImageUtil;

public class SaveCropImageLoader extends AsyncTaskLoader<Bitmap>
{

    protected final static String LOGTAG = Logger.makeLogTag(SaveCropImageLoader.class);
    private static final int PARTITION_SIZE = 4; // RAM partition size
    private static final long IMAGE_CAP_SIZE = 2097152; // in bytes

    private final Uri mSourceUri;
    /**
     * Rectangle of the displayed image in view coordinates, as the fragment read it when it
     * created the loader.
     */
    private final RectF mDisplayRect;
    /**
     * Crop square, in the same view coordinates as the display rectangle.
     */
    private final Rect mCropRect;

    public SaveCropImageLoader(Context context, Uri sourceUri, RectF displayRect, Rect cropRect)
    {
        super(context);
        mSourceUri = sourceUri;
        mDisplayRect = displayRect;
        mCropRect = cropRect;
    }

    @Override
    public Bitmap loadInBackground()
    {
        Bitmap result = null;
        ParcelFileDescriptor pfd = ImageUtil.getParcelFileDescriptor(getContext().getContentResolver(), mSourceUri);

        try
        {
            // A missing descriptor or unreadable bounds end up as an exception, here or in the
            // steps below, which the catch turns into a null result.
            BitmapRegionDecoder regionDecoder = BitmapRegionDecoder.newInstance(pfd.getFileDescriptor(), false);

            int rotation = ImageUtil.getImageRotation(getContext(), mSourceUri);
            Rect dimens = getImageDimensions();

            float scale;

            // For 90 and 270 degrees the displayed height spans the file's width, so it sets the
            // scale. Example: a 4000x3000 file shown unrotated at 800 pixels wide gives a scale of
            // 5.
            if (rotation == 90 || rotation == 270)
            {
                scale = dimens.width() / mDisplayRect.height();
            }
            else
            {
                scale = dimens.width() / mDisplayRect.width();
            }

            // Offsets are measured from the displayed image's corner. With the image's left edge
            // at -50 and the crop's left at 100, x = 150 * 5 = 750.
            int x = (int) ((mCropRect.left - mDisplayRect.left) * scale);
            int y = (int) ((mCropRect.top - mDisplayRect.top) * scale);
            int width = (int) (mCropRect.width() * scale);
            int height = (int) (mCropRect.height() * scale);

            Rect outputRect = getOutputRect(dimens, x, y, width, height, rotation);

            // getMaxBitmapAvailSize never exceeds IMAGE_CAP_SIZE, so this limit always equals
            // IMAGE_CAP_SIZE.
            int maxBitmapAvailSize = (int) Math.max(getMaxBitmapAvailSize(), IMAGE_CAP_SIZE);
            int bitmapByteSize = outputRect.width() * outputRect.height() * 2;
            int inSampleSize = 1;
            if (bitmapByteSize > maxBitmapAvailSize)
            {
                // The sample size divides each side. For example, 3000x2000 at 2 bytes is
                // 12,000,000, and 12,000,000 / 2,097,152 ≈ 5.72, whose root 2.39 rounds up to 3.
                inSampleSize = (int) Math.ceil(Math.sqrt(bitmapByteSize / (float) maxBitmapAvailSize));
            }
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inSampleSize = inSampleSize;
            opts.inPreferredConfig = Bitmap.Config.RGB_565;
            opts.inPreferQualityOverSpeed = true;

            Bitmap image = regionDecoder.decodeRegion(outputRect, opts);
            // The decoder is released right after the single region is read.
            regionDecoder.recycle();

            if (image != null && rotation != 0)
            {
                VMRuntimeHack.getInstance().free(image.getByteCount());
                Bitmap old = image;
                try
                {
                    image = ImageUtil.rotate(image, rotation);
                    old.recycle();
                }
                catch (Exception e)
                {
                    // rotation failed, keep the unrotated image
                }
                finally
                {
                    VMRuntimeHack.getInstance().allocate(image.getByteCount());
                }
            }

            if (image != null)
            {
                BitmapLruDoubleCache<String> cache = BitmapLruDoubleCache.getSharedCache();
                // The cache gets the decoded region at source resolution, before it is scaled down
                // to the crop rectangle's size.
                cache.putToDisk(Shared.MAIN_IMAGE_CACHE_PATH, image, Bitmap.CompressFormat.JPEG, 80);

                // createScaledBitmap can return the same bitmap when the size already matches, so
                // the source is recycled only when a new bitmap was made.
                Bitmap cropped = Bitmap.createScaledBitmap(image, mCropRect.width(), mCropRect.height(), true);
                if (cropped != image)
                {
                    image.recycle();
                }
                result = cropped;
            }
        }
        catch (Exception exc)
        {
            Logger.e(LOGTAG, "Unable to crop image", exc);
        }
        // Closed whether decoding succeeded or failed.
        IOUtil.closePFDSilently(pfd);

        return result;
    }

    private Rect getImageDimensions()
    {
        BitmapFactory.Options options;
        try
        {
            options = ImageUtil.decodeBounds(getContext().getContentResolver(), mSourceUri);
        }
        catch (Exception exc)
        {
            return null;
        }

        Rect rect = null;
        if (options.outWidth != -1 && options.outHeight != -1)
        {
            rect = new Rect(0, 0, options.outWidth, options.outHeight);
        }
        return rect;
    }

    private long getMaxBitmapAvailSize()
    {
        // calculate max RAM size per partition  in case we need resize
        ActivityManager activityManager = (ActivityManager) getContext().getSystemService(Context.ACTIVITY_SERVICE);
        final long maxBitmapAvailSize = activityManager.getMemoryClass() * 1024 * 1024 / PARTITION_SIZE;
        return Math.min(IMAGE_CAP_SIZE, maxBitmapAvailSize);
    }

    /**
     * Maps a rectangle given in displayed orientation to the file's stored orientation; any
     * rotation other than 90, 180 and 270 is treated as 0. Example for 90 in a 4000x3000 file: x
     * 100, y 200 and a width and height of 500 give left 200, right 700, bottom 2900 and top 2400.
     */
    private Rect getOutputRect(Rect dimens, int x, int y, int width, int height, int rotation)
    {
        Rect rect = new Rect();
        if (rotation == 90)
        {
            rect.left = y;
            rect.right = (y + height);
            rect.bottom = dimens.height() - x;
            rect.top = rect.bottom - width;
        }
        else if (rotation == 180)
        {
            rect.right = dimens.width() - x;
            rect.left = rect.right - width;
            rect.bottom = dimens.height() - y;
            rect.top = rect.bottom - height;
        }
        else if (rotation == 270)
        {
            rect.right = dimens.width() - y;
            rect.left = rect.right - height;
            rect.top = x;
            rect.bottom = x + width;
        }
        else
        {
            rect.left = x;
            rect.top = y;
            rect.right = x + width;
            rect.bottom = y + height;
        }
        return rect;
    }
}
