/*
 * Decodes the image behind a content Uri into an RGB_565 bitmap small enough for the app's memory,
 * for use as the crop preview. It first reads only the bounds, then picks a sample size so the
 * estimated decoded bytes fit a limit. It decodes through a file descriptor and finally applies
 * the rotation reported by ImageUtil. Unreadable bounds, a missing descriptor or a failed decode
 * all give a null result.
 */
package lv.synelor.pf.ui.main.crop;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.support.v4.content.AsyncTaskLoader;

import java.io.FileDescriptor;

import lv.synelor.tools.util.IOUtil;
import lv.synelor.tools.util.Logger;
import lv.synelor.tools.util.graphics.ImageUtil;

public class LoadSourceImageLoader extends AsyncTaskLoader<Bitmap>
{
    /**
     * The decoded bitmap may use a quarter of the app's memory class, but never more than
     * IMAGE_CAP_SIZE bytes.
     */
    private static final int PARTITION_SIZE = 4;
    private static final long IMAGE_CAP_SIZE = 3920000;

    private final Uri mSourceUri;

    public LoadSourceImageLoader(Context context, Uri sourceUri)
    {
        super(context);
        mSourceUri = sourceUri;
    }

    /**
     * Decodes the source image, downsampled to fit the available memory, and applies its stored rotation.
     */
    @Override
    public Bitmap loadInBackground()
    {
        Bitmap result = null;
        Rect dimens = getImageDimensions();
        if (dimens != null)
        {
            result = decodeImage(dimens);
        }

        if (result != null)
        {
            int rotation = ImageUtil.getImageRotation(getContext(), mSourceUri);
            if (rotation != 0)
            {
                result = ImageUtil.rotate(result, rotation);
            }
        }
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
            Logger.e(LoadSourceImageLoader.class.getSimpleName(), "UNABLE TO CROP PHOTO", exc);
            return null;
        }

        Rect rect = null;
        // A value of -1 in outWidth or outHeight means the bounds could not be read, which leads
        // to a null result.
        if (options.outWidth != -1 && options.outHeight != -1)
        {
            rect = new Rect(0, 0, options.outWidth, options.outHeight);
        }
        return rect;
    }

    @SuppressLint("NewApi")
    private Bitmap decodeImage(Rect imageBounds)
    {
        Bitmap result = null;

        BitmapFactory.Options options = new BitmapFactory.Options();
        // RGB_565 uses 2 bytes per pixel, which matches the estimate in getSampleSize.
        options.inSampleSize = getSampleSize(imageBounds);
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        options.inPreferQualityOverSpeed = true;

        final ParcelFileDescriptor pfd = ImageUtil.getParcelFileDescriptor(getContext().getContentResolver(), mSourceUri);
        if (pfd != null)
        {
            FileDescriptor fileDescriptor = pfd.getFileDescriptor();
            if (fileDescriptor != null)
            {
                result = BitmapFactory.decodeFileDescriptor(fileDescriptor, null, options);
            }

            // Closed after decoding, whether or not a descriptor could be obtained from it.
            IOUtil.closePFDSilently(pfd);
        }

        return result;
    }

    /**
     * Raises the divisor one step at a time until the estimated bytes fit the limit. Example: with
     * a limit of 3,920,000, a 4000x3000 image needs 24,000,000 bytes. A divisor of 2 gives
     * 2000x1500, or 6,000,000 bytes, which is still too large. A divisor of 3 gives 1333x1000, or
     * 2,666,000 bytes, so 3 is returned.
     */
    private int getSampleSize(Rect sourceBounds)
    {

        // calculate max RAM size per partition  in case we need resize
        final long maxBitmapAvailSize = getMaxBitmapAvailSize();

        // measure source image size
        int widthSize = sourceBounds.right;
        int heightSize = sourceBounds.bottom;
        int bitmapByteSize = widthSize * heightSize * 2;


        int sampleSize = 1;
        while (bitmapByteSize > maxBitmapAvailSize)
        {
            sampleSize++;
            bitmapByteSize = (widthSize / sampleSize) * (heightSize / sampleSize) * 2;
        }

        return sampleSize;
    }

    private long getMaxBitmapAvailSize()
    {
        // calculate max RAM size per partition in case we need resize
        ActivityManager activityManager = (ActivityManager) getContext().getSystemService(Context.ACTIVITY_SERVICE);
        // Example: a memory class of 64 gives 16,777,216 bytes, which is above the cap, so
        // 3,920,000 is used.
        final long maxBitmapAvailSize = activityManager.getMemoryClass() * 1024 * 1024 / PARTITION_SIZE;
        return Math.min(IMAGE_CAP_SIZE, maxBitmapAvailSize);
    }
}
