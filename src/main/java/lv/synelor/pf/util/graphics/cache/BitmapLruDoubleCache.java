/*
 * Keeps bitmaps in two tiers: an in-memory LRU sized in bytes and an optional disk LRU in a
 * subfolder, named by the id, of the app's external cache directory. Reads check memory first and
 * fall back to disk, optionally copying disk hits into memory; writes compress to disk and then
 * store in memory. The disk tier stays null when the id is null or blank, external storage is
 * unavailable, or opening fails; disk reads then return null and disk writes only log. Once close
 * or deleteCache sets the closed flag, gets return null and puts are ignored with a warning.
 */
package lv.synelor.pf.util.graphics.cache;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.StatFs;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;

import lv.synelor.pf.util.disklrucache.DiskLruCache;
import lv.synelor.tools.util.IOUtil;
import lv.synelor.tools.util.Logger;
import lv.synelor.tools.util.LruCache;
import lv.synelor.tools.util.graphics.cache.BitmapMemoryLruCache;

public final class BitmapLruDoubleCache<K> {

    /**
     * Sentinel meaning that the memory tier is sized from the device memory class.
     */
    public static final int CACHE_SIZE_DEFAULT = -1;

    /**
     * Created lazily by createSharedCache with id "global"; getSharedCache returns null until
     * then.
     */
    private static BitmapLruDoubleCache<String> sInstance;

    private static final String LOGTAG = Logger.makeLogTag(BitmapLruDoubleCache.class);

    private BitmapMemoryLruCache<K> mMemoryCache;

    private DiskLruCache mDiskCache;

    private String mId;

    /**
     * Set by close and deleteCache and never cleared; gets and puts check it first.
     */
    private boolean mClosed;

    /**
     * Get shared cache, created on first call
     */
    public static final BitmapLruDoubleCache<String> createSharedCache(Context context) {
        // The context is used only on the first call; later calls return the same instance
        // whatever context they pass.
        if (sInstance == null) {
            sInstance = new BitmapLruDoubleCache<>(context, "global");
            // add specific onEviction method
            sInstance.setMemoryCacheEvictionListener(new LruCache.EvictionListener<String, Bitmap>() {
                @Override
                public void onEntryEvicted(boolean evicted, String key, Bitmap oldValue, Bitmap newValue) {
                }
            });
        }
        return sInstance;
    }

    public static final BitmapLruDoubleCache<String> getSharedCache() {
        return sInstance;
    }

    public BitmapLruDoubleCache(Context context, String id) {
        // Automatic sizing for both tiers; a disk size of -1 triggers the free-space check in
        // prepareDiskCache.
        this(context, id, CACHE_SIZE_DEFAULT, -1L);
    }

    /**
     * @param memoryCacheSize caching size in bytes for memory
     * @param diskCacheSize caching size in bytes for disk, -1 - automatically
     */
    public BitmapLruDoubleCache(Context context, String id, int memoryCacheSize, long diskCacheSize) {
        mId = id;
        if (mId == null) {
            Logger.w(LOGTAG, "No id provided. Disk cache won't be available");
        } else {
            // The trimmed id is also the folder name, so " a " and "a" share one directory.
            mId = mId.trim();
            if (mId.length() < 1) {
                Logger.w(LOGTAG, "Bad id provided. Disk cache won't be available");
            } else {
                prepareDiskCache(context, diskCacheSize);
            }
        }
        // The memory tier is always created, even when the disk tier is not.
        prepareMemoryCache(context, memoryCacheSize);
    }

    protected final void prepareDiskCache(Context context, long diskCacheSize) {
        if (mId != null) {
            try {
                // getExternalCacheDir returns null when external storage is not available, which
                // leaves the disk tier off.
                File cacheRoot = context.getExternalCacheDir();
                if (cacheRoot != null) {

                    String cachePath = cacheRoot.getPath() + File.separator + mId + File.separator;

                    File cacheDir = new File(cachePath);
                    if (!cacheDir.exists()) {
                        cacheDir.mkdirs();
                    }

                    // Checked again because mkdirs can fail without throwing.
                    if (cacheDir.exists()) {
                        long cacheMaxSize;
                        // With 4 MB free, 4 MB is below 10 MB so the cap becomes 4 MB / 5, about
                        // 819 KB; with 50 MB free the cap stays at 10 MB.
                        if (diskCacheSize == -1L) {
                            final StatFs stats = new StatFs(cachePath);
                            cacheMaxSize = 10 * 1024 * 1024; // 10 MB, if available space more than that
                            // Casting to long before multiplying keeps large volumes from
                            // overflowing int.
                            long totalBytesSize = (long) stats.getBlockSize() * stats.getAvailableBlocks();
                            if (totalBytesSize < cacheMaxSize) {
                                // not enough space for 10 MB
                                // use 1/5
                                cacheMaxSize = totalBytesSize / 5;
                            }
                        } else {
                            cacheMaxSize = diskCacheSize;
                        }

                        // A zero cap, from no free space or an explicit 0, leaves the disk tier
                        // null.
                        if (cacheMaxSize > 0) {
                            // One value per key, which the read and write paths below use at index
                            // 0.
                            mDiskCache = DiskLruCache.open(cacheDir, 1, 1, cacheMaxSize);
                        }
                    }
                }
            } catch (Exception e) {
                Logger.w(LOGTAG, "Troubles preparing. Disk cache won't be available");
            }
        }
    }

    protected final void prepareMemoryCache(Context context, int memoryCacheSize) {
        final int cacheMaxSize;
        if (memoryCacheSize == CACHE_SIZE_DEFAULT) {
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            // A memory class of 64 gives 67108864 bytes, and one seventh of that is 9586980 bytes,
            // about 9 MB for bitmaps.
            int memoryClassBytes = activityManager.getMemoryClass() * 1024 * 1024;
            cacheMaxSize = memoryClassBytes / 7;
        } else {
            cacheMaxSize = memoryCacheSize;
        }
        mMemoryCache = new BitmapMemoryLruCache<>(cacheMaxSize);
    }

    public final boolean memoryContains(K id) {
        // Unlike getFromMemory, this does not check the closed flag.
        return mMemoryCache.get(id) != null;
    }

    /**
     * Memory is tried first; reCacheInMemory matters only for a disk hit.
     */
    public final Bitmap get(K id, boolean reCacheInMemory) {
        Bitmap result = null;
        if (mClosed) {
            Logger.w(LOGTAG, "cache is closed");
        } else {
            result = getFromMemory(id);
            if (result == null) {
                result = getFromDisk(id, reCacheInMemory);
            }
        }
        return result;
    }

    public final Bitmap getFromMemory(K id) {
        Bitmap result = null;
        if (mClosed) {
            Logger.w(LOGTAG, "cache is closed");
        } else {
            result = mMemoryCache.get(id);
        }
        return result;
    }

    public final Bitmap getFromDisk(K id, boolean reCacheInMemory) {
        Bitmap result = null;
        if (mClosed) {
            Logger.w(LOGTAG, "cache is closed");
        } else {
            if (mDiskCache != null) {
                try {
                    // Disk keys are id.toString(), so two ids with the same string form share one
                    // disk entry.
                    DiskLruCache.Snapshot snapshot = mDiskCache.get(id.toString());
                    if (snapshot != null) {
                        InputStream is = snapshot.getInputStream(0);
                        if (is != null) {
                            // decodeStream returns null for data it cannot decode, and then
                            // nothing is copied into memory.
                            result = BitmapFactory.decodeStream(is);
                            IOUtil.closeSilently(is);
                            snapshot.close();
                        }
                    }
                } catch (Exception exc) {
                    Logger.w(LOGTAG, "Can't get from disk cache. " + exc.getMessage());
                }
            }
            if (result != null && reCacheInMemory) {
                putToMemory(id, result);
            }
        }
        return result;
    }

    public final void put(K id, Bitmap bitmap, Bitmap.CompressFormat format, int quality) {
        if (mClosed) {
            Logger.w(LOGTAG, "cache is closed");
        } else {
            // Disk goes first; a failed disk write is only logged, and the bitmap still goes to
            // memory.
            putToDisk(id, bitmap, format, quality);
            putToMemory(id, bitmap);
        }
    }

    public final void putToMemory(K id, Bitmap bitmap) {
        if (mClosed) {
            Logger.w(LOGTAG, "cache is closed");
        } else {
            mMemoryCache.put(id, bitmap);
        }
    }

    public final void putToDisk(K id, Bitmap bitmap, Bitmap.CompressFormat format, int quality) {
        if (mClosed) {
            Logger.w(LOGTAG, "cache is closed");
        } else {
            if (mDiskCache == null) {
                Logger.w(LOGTAG, "Disk cache is not available");
            } else {
                try {
                    // Any failure from opening the editor through commit is caught and only
                    // logged.
                    DiskLruCache.Editor editor = mDiskCache.edit(id.toString());
                    OutputStream out = editor.newOutputStream(0);
                    // Quality runs from 0 to 100 and is ignored by lossless formats such as PNG.
                    bitmap.compress(format, quality, out);
                    editor.commit();
                    IOUtil.closeSilently(out);
                } catch (Exception exc) {
                    Logger.w(LOGTAG, "Can't put to cache. " + exc.getMessage());
                }
            }
        }
    }

    /**
     * Empties only the memory tier; the cache stays open and the disk files remain.
     */
    public final void clearMemoryCache() {
        if (mMemoryCache != null) {
            mMemoryCache.evictAll();
        }
    }

    /**
     * Marks the cache closed, drops the memory tier and removes the disk cache's files, so the
     * instance cannot be used again.
     */
    public final void deleteCache() {
        mClosed = true;
        if (mMemoryCache != null) {
            mMemoryCache.evictAll();
            mMemoryCache = null;
        }
        try {
            // Any failure while deleting is swallowed.
            mDiskCache.delete();
            mDiskCache = null;
        } catch (Exception e) {
        }
    }

    /**
     * Unlike deleteCache, keeps the disk files for a later cache opened with the same id.
     */
    public final void close() {
        mClosed = true;
        mMemoryCache.evictAll();
        mMemoryCache = null;
        if (mDiskCache != null) {
            IOUtil.closeSilently(mDiskCache);
            mDiskCache = null;
        }
    }

    /**
     * Needs the memory tier, so it must be called before close or deleteCache.
     */
    public final void setMemoryCacheEvictionListener(LruCache.EvictionListener<K, Bitmap> evictionListener) {
        mMemoryCache.setEvictionListener(evictionListener);
    }
}
