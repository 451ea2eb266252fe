package jp.co.cyberagent.android.gpuimage;

import android.graphics.BlendMode;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * Part of the GPUImage stand-in: draws its second bitmap, stretched over the image, with the blend
 * mode of the subclass.
 */
public class GPUImageTwoInputFilter extends GPUImageFilter {

    private final BlendMode mBlendMode;
    protected Bitmap mBitmap;

    GPUImageTwoInputFilter(BlendMode blendMode) {
        mBlendMode = blendMode;
    }

    public void setBitmap(Bitmap bitmap) {
        mBitmap = bitmap;
    }

    @Override
    Bitmap apply(Bitmap image) {
        Bitmap result = super.apply(image);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        paint.setBlendMode(mBlendMode);
        new Canvas(result).drawBitmap(mBitmap, null, new Rect(0, 0, result.getWidth(), result.getHeight()), paint);
        return result;
    }
}
