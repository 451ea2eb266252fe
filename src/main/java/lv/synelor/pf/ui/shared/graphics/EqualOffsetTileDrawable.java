/*
 * Fills the canvas with a bitmap that is scaled to the action bar tile size and repeated in both
 * directions. The tiling is shifted so that partial tiles at opposite edges are cut off by equal
 * amounts.
 */
package lv.synelor.pf.ui.shared.graphics;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;

import lv.synelor.pf.R;

/**
 * {@link BitmapDrawable} which tiles its bitmap centered, so that the tiles are
 * cut off by equal offsets on opposite edges
 * 
 */
public class EqualOffsetTileDrawable extends BitmapDrawable {
    private final Paint mBitmapPaint = new Paint();
    private final Bitmap mBitmap;

    private BitmapShader mBitmapShader;
    /**
     * The shader is built on the first draw and reused after that.
     */
    private boolean mShaderValid;

    private final int width;
    private final int height;

    public EqualOffsetTileDrawable(Resources resources, int resourceId) {
        this.width = resources.getDimensionPixelSize(R.dimen.actionbar_top_tile_width);
        this.height = resources.getDimensionPixelSize(R.dimen.actionbar_top);

        final Bitmap bitmap = BitmapFactory.decodeResource(resources, resourceId);
        mBitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    @Override
    public void draw(Canvas canvas) {
        if (mBitmap == null) {
            return;
        }

        if (!mShaderValid) {
            mBitmapShader = new BitmapShader(mBitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
            mBitmapPaint.setShader(mBitmapShader);
            mShaderValid = true;
        }

        int xOffset = calculateOffset(width, canvas.getWidth());
        int yOffset = calculateOffset(height, canvas.getHeight());

        canvas.save();
        // Shifting left and up by the offset, and widening the rect by the same amount, keeps the
        // rect covering the whole canvas while the tile grid starts before its edge.
        canvas.translate(-xOffset, -yOffset);
        canvas.drawRect(0, 0, canvas.getWidth() + xOffset, canvas.getHeight() + yOffset, mBitmapPaint);
        canvas.restore();
    }

    private int calculateOffset(int imageSize, int containerSize) {
        // The offset is half of how far the whole tiles overflow the container. Example: a tile of
        // 100 and a container of 250 give ceil(2.5) = 3 tiles and 300 px, so the offset is 25 and
        // each side shows 75 px of a tile.
        float count = (float) Math.ceil((float) containerSize / imageSize);
        int maxSize = (int) (imageSize * count);
        return (int) ((maxSize - containerSize) * 0.5f);
    }
}
