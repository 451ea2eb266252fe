package jp.co.cyberagent.android.gpuimage;

import android.graphics.Bitmap;

/**
 * Part of the GPUImage stand-in: maps each pixel through the lookup table bitmap, a 8x8 grid of
 * 64x64 tiles where the blue level picks the tile and red and green the pixel in it.
 */
public class GPUImageLookupFilter extends GPUImageTwoInputFilter {

    public GPUImageLookupFilter() {
        super(null);
    }

    @Override
    Bitmap apply(Bitmap image) {
        Bitmap result = image.copy(Bitmap.Config.ARGB_8888, true);
        int width = result.getWidth();
        int height = result.getHeight();
        int[] pixels = new int[width * height];
        result.getPixels(pixels, 0, width, 0, 0, width, height);
        float scale = mBitmap.getWidth() / 512f;
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            int tile = (p & 0xFF) * 63 / 255;
            int x = (tile % 8) * 64 + ((p >> 16) & 0xFF) * 63 / 255;
            int y = (tile / 8) * 64 + ((p >> 8) & 0xFF) * 63 / 255;
            int mapped = mBitmap.getPixel((int) (x * scale), (int) (y * scale));
            pixels[i] = (p & 0xFF000000) | (mapped & 0x00FFFFFF);
        }
        result.setPixels(pixels, 0, width, 0, 0, width, height);
        return result;
    }
}
