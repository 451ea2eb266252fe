package lv.synelor.tools.util.graphics.cache;

import android.graphics.Bitmap;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Cache object caches images in memory and on disk. Cache retrives all images as
 * Bitmap.
 * 
 */
public final class BitmapCache {
	//============================================================================================================
	private BitmapDiskLruCache mDiskCache;
	private BitmapMemoryLruCache<String> mMemoryLruCache;
	private BitmapMemorySoftCache mMemorySoftCache;
	private BitmapMemoryCompressCache mMemoryCompressCache;

	private ExecutorService mExecutorService = Executors.newCachedThreadPool();
	private Map<String, ReentrantLock> mLocks = new HashMap<String, ReentrantLock>();

	// ============================================================================================================
	/**
	 * Callback to be invoked when async image request finishes.
	 * 
	 */
	public interface CacheRequestListener {
		/**
		 * @param key
		 *            key of the requested item
		 * @param bitmap
		 *            cached image if caching succeeded
		 */
		void onRequestFinished(String key, Bitmap bitmap);
	}

	// ============================================================================================================
	private class GetBitmapRunnable implements Runnable {
		private final String mKey;
		private final CacheRequestListener mListener;

		public GetBitmapRunnable(String key, CacheRequestListener listener) {
			mKey = key;
			mListener = listener;
		}

		@Override
		public void run() {
			// Check memory without the key lock first, so hits in the LRU or soft cache never
			// block on a disk load.
			Bitmap bmp = getFromMemoryCachePlain(mKey);
			if (bmp == null) {
				final ReentrantLock lock = getLock(mKey);
				lock.lock();
				try {
					// Check again under the lock: another thread holding this key's lock may have
					// loaded the bitmap while we waited, which saves a second disk decode.
					bmp = getFromMemoryCachePlain(mKey);

					if (bmp == null) {
						// load from compressed memory cache or disk cache
						bmp = getFromMemoryCompressed();
						if (bmp == null) {
							bmp = mDiskCache.get(mKey, null);
						}

						// Null is ignored, so a miss everywhere leaves memory untouched.
						cacheToMemory(mKey, bmp);
					}
				} catch (Exception e) {

				} finally {
					lock.unlock();
				}
			}

			// Runs on the executor thread, not the caller's. bmp is null on a miss or on any
			// exception while loading.
			mListener.onRequestFinished(mKey, bmp);
		}

		private final Bitmap getFromMemoryCompressed() {
			return mMemoryCompressCache.get(mKey);
		}
	}

	// =================================================================================================================================
	/**
	 * Reads bitmap from the memory LRU cache, falling back to the soft
	 * reference cache. A bitmap found in the soft cache is placed back into
	 * the LRU cache.
	 * 
	 * @param key
	 * @return bitmap
	 */
	protected final Bitmap getFromMemoryCachePlain(String key) {
		Bitmap bitmap = mMemoryLruCache.get(key);
		if (bitmap == null) {
			bitmap = mMemorySoftCache.get(key);

			// A soft-cache hit is promoted back into the LRU cache; a soft miss passes null and
			// does nothing.
			cacheToMemory(key, bitmap);
		}

		return bitmap;
	}

	/**
	 * Places a {@link Bitmap} in cache
	 * 
	 * @param key
	 * @param bmp
	 */
	protected final void cacheToMemory(String key, Bitmap bmp) {
		if (bmp != null) {
			mMemoryLruCache.put(key, bmp);
		}
	}

	/**
	 * Returns the lock guarding cache access for the given key, creating it if needed.
	 * 
	 * @param key
	 * @return lock for cache access
	 */
	private synchronized ReentrantLock getLock(String key) {
		ReentrantLock lock = mLocks.get(key);
		if (lock == null) {
			lock = new ReentrantLock();
			mLocks.put(key, lock);
		}

		return lock;
	}

	// ============================================================================================================
	/**
	 * Puts an image in memory cache and on disk
	 * 
	 * @param key
	 * @param bmp
	 */
	public final void put(String key, Bitmap bmp) {
		// The memory copy is stored before the lock is taken, so readers can see it before the
		// disk write finishes.
		mMemoryLruCache.put(key, bmp);
		final ReentrantLock lock = getLock(key);
		lock.lock();
		try {
			// This outer per-key lock orders the write against a GetBitmapRunnable loading the
			// same key; the disk cache also locks per hashed key.
			mDiskCache.put(key, bmp);
		} catch (Exception e) {

		} finally {
			lock.unlock();
		}
	}

	/**
	 * Read image from memory cache. It returns instantly. If bitmap is not in
	 * memory, nothing more will happen, null will be returned.
	 * 
	 * @param key
	 * @return cached image or null
	 */
	public final Bitmap getFromMemory(String key) {
		return getFromMemoryCachePlain(key);
	}

	/**
	 * Read image from cache in separate thread, and returns it via
	 * {@link CacheRequestListener}.
	 * @param key
	 * @param listener
	 */
	public final void requestBitmap(String key, CacheRequestListener listener) {
		// Each request runs on a pooled thread and may run concurrently with others for the same
		// key.
		mExecutorService.execute(new GetBitmapRunnable(key, listener));
	}
}
