/*
 * Keeps bitmaps in memory as compressed byte arrays in an LRU cache sized by byte count, trading a
 * decode on every read for a smaller footprint than decoded pixels. put compresses each bitmap and
 * get decodes a fresh one on each call.
 */
package lv.synelor.tools.util.graphics.cache;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;

import lv.synelor.tools.util.IOUtil;
import lv.synelor.tools.util.LruCache;

public final class BitmapMemoryCompressCache {

    // =================================================================================================================================
    private LruCache<String, byte[]> mCache;

    // =================================================================================================================================
    public BitmapMemoryCompressCache(int maxSize) {
        mCache = new LruCache<String, byte[]>(maxSize) {

            @Override
            protected int sizeOf(String key, byte[] value) {
                // Size counts compressed bytes, so maxSize is a byte budget.
                return value.length;
            }
        };
    }

    public Bitmap put(String key, Bitmap value) {
        ByteArrayOutputStream bout = new ByteArrayOutputStream();

        // Same format rule as the disk cache: JPEG for alpha-less RGB_565, PNG otherwise.
        if (value.getConfig() == Bitmap.Config.RGB_565) {
            value.compress(Bitmap.CompressFormat.JPEG, 100, bout);
        } else {
            value.compress(Bitmap.CompressFormat.PNG, 100, bout);
        }

        byte[] bytes = bout.toByteArray();
        IOUtil.closeSilently(bout);

        mCache.put(key, bytes);

        // Always null; the previous value is not reported.
        return null;
    }

    public Bitmap get(String key) {
        Bitmap bmp = null;

        byte[] bytes = mCache.get(key);
        if (bytes != null) {
            // Each call allocates a new Bitmap from the stored bytes.
            bmp = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        }

        return bmp;
    }

    public Bitmap remove(String key) {
        mCache.remove(key);
        return null;
    }
}
