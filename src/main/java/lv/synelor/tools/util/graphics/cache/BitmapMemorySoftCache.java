/*
 * Holds bitmaps through soft references in a synchronized map, so the garbage collector may
 * reclaim them under memory pressure and a later lookup can come back empty. Reads drop entries
 * whose bitmaps were reclaimed; put and remove only peek, and trim sweeps every cleared entry at
 * once.
 */
package lv.synelor.tools.util.graphics.cache;

import android.graphics.Bitmap;

import java.lang.ref.SoftReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import lv.synelor.tools.util.Logger;

public class BitmapMemorySoftCache {
    private final static String LOGTAG = Logger.makeLogTag(BitmapMemorySoftCache.class);

    // ============================================================================
    private Map<String, SoftReference<Bitmap>> mCache;

    // ============================================================================
    public BitmapMemorySoftCache() {
        mCache = Collections.synchronizedMap(new HashMap<String, SoftReference<Bitmap>>());
    }

    public final Bitmap put(String key, Bitmap value) {
        // trim is false, so a reclaimed entry is not removed here; the put below overwrites it
        // anyway.
        Bitmap prevValue = getBitmapForKey(key, false);

        mCache.put(key, new SoftReference<Bitmap>(value));

        return prevValue;
    }

    public final Bitmap get(String key) {
        return getBitmapForKey(key, true);
    }

    private Bitmap getBitmapForKey(String key, boolean trim) {
        Bitmap result = null;

        final SoftReference<Bitmap> refValue = mCache.get(key);
        if (refValue != null) {
            result = refValue.get();

            // Only reads prune: a cleared reference found by get is dropped so the map does not
            // keep dead entries.
            if (result == null && trim) {
                mCache.remove(key);
            }
        }
        if (result != null) {
            // A non-null result means the bitmap was still held by its soft reference.
            Logger.d(LOGTAG, "Succeeded in rescuing a bitmap");
        }

        return result;
    }

    public Bitmap remove(String key) {
        // Peeks without trimming since the key is removed on the next line regardless.
        Bitmap prevValue = getBitmapForKey(key, false);
        mCache.remove(key);

        return prevValue;
    }

    public final void trim() {
        // A synchronized map is iterated under its own lock.
        synchronized (mCache) {
            Iterator<Map.Entry<String, SoftReference<Bitmap>>> iter = mCache.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry<String, SoftReference<Bitmap>> entry = iter.next();
                SoftReference<Bitmap> ref = entry.getValue();
                // A null referent means the collector reclaimed the bitmap.
                if (ref.get() == null) {
                    iter.remove();
                }
            }
        }
    }

    public final void clear() {
        mCache.clear();
    }
}
