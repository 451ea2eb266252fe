/*
 * In-memory cache from keys to bitmaps, with its size limit given in bytes.
 */
package lv.synelor.tools.util.graphics.cache;

import android.graphics.Bitmap;

import lv.synelor.tools.util.LruCache;

/**
 * Cache for urls and bitmaps
 */
public class BitmapMemoryLruCache<K> extends LruCache<K, Bitmap> {

    public BitmapMemoryLruCache(final int maxSizeBytes) {
        super(maxSizeBytes);
    }

    @Override
    protected int sizeOf(K key, Bitmap bitmap) {
        // A bitmap of 300 rows at 400 bytes per row counts as 120000 bytes.
        return bitmap.getRowBytes() * bitmap.getHeight();
    }
}
