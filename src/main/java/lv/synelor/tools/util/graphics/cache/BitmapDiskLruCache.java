/*
 * Stores bitmaps and raw image bytes in a disk LRU cache and reads them back as decoded bitmaps.
 * Every public operation hashes the caller's key, takes a lock for that hash and then works on
 * stream index 0 of the entry, so reads and writes of one entry never overlap while other keys
 * proceed in parallel. Write failures are logged and the editor is aborted, leaving the entry
 * uncommitted; read failures are logged and yield null.
 */
package lv.synelor.tools.util.graphics.cache;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.google.common.hash.HashCode;
import com.google.common.hash.HashFunction;
import com.google.common.hash.Hashing;
import com.google.common.io.ByteStreams;
import com.jakewharton.DiskLruCache;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

import lv.synelor.tools.util.IOUtil;
import lv.synelor.tools.util.Logger;

public class BitmapDiskLruCache {
    private static final String LOGTAG = Logger.makeLogTag(BitmapDiskLruCache.class);

    // =============================================================================================================================
    private DiskLruCache mDiskLruCache;
    /**
     * One lock per hashed key, created on first use and kept for the object's lifetime; the map
     * itself is guarded by the synchronized getLock.
     */
    private Map<String, ReentrantLock> mLocks = new HashMap<String, ReentrantLock>();
    /**
     * 32-bit MurmurHash3, whose hex form gives keys of eight lowercase hex characters.
     */
    private HashFunction mKeyHasher = Hashing.murmur3_32();

    // =============================================================================================================================
    /**
     * Sub sample image loading
     *
     * @param storageKey
     * @param opts
     * @return sub sampled bitmap
     */
    public final Bitmap get(String storageKey, BitmapFactory.Options opts) {
        // Stays null when no entry exists or decoding fails.
        Bitmap bitmap = null;

        String hashKey = hashKey(storageKey);
        final ReentrantLock lock = getLock(hashKey);
        lock.lock();
        try {
            DiskLruCache.Snapshot snapshot = mDiskLruCache.get(hashKey);
            if (null != snapshot) {
                InputStream is = snapshot.getInputStream(0);
                // Null options decode at full size; options with an inSampleSize give the
                // sub-sampled result.
                bitmap = BitmapFactory.decodeStream(is, null, opts);
                snapshot.close();
            }
        } catch (Exception exc) {
            Logger.e(LOGTAG, "Failed to get cached bitmap from disk for the key " + storageKey, exc);
        } finally {
            lock.unlock();
        }

        return bitmap;
    }

    public final void put(String storageKey, Bitmap bitmap) {
        String hashKey = hashKey(storageKey);
        final ReentrantLock lock = getLock(hashKey);
        lock.lock();
        DiskLruCache.Editor editor = null;
        OutputStream os = null;
        try {
            editor = mDiskLruCache.edit(hashKey);
            os = editor.newOutputStream(0);
            // RGB_565 has no alpha channel, so JPEG at quality 100 is used; other configs go
            // through lossless PNG so transparency is kept.
            if (bitmap.getConfig() == Bitmap.Config.RGB_565) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);
            } else {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
            }
            // Closing the stream before commit makes sure all compressed bytes reach the entry
            // file before it is published.
            os.close();
            editor.commit();
        } catch (Exception exc) {
            Logger.e(LOGTAG, "Failed to cache bitmap on disk for the key " + storageKey, exc);
        } finally {
            // a failed write leaves the entry free for the next put
            IOUtil.closeSilently(os);
            if (editor != null) {
                editor.abortUnlessCommitted();
            }
            lock.unlock();
        }
    }

    public final void put(String storageKey, InputStream is) {
        String hashKey = hashKey(storageKey);
        final ReentrantLock lock = getLock(hashKey);
        lock.lock();
        DiskLruCache.Editor editor = null;
        OutputStream os = null;
        try {
            editor = mDiskLruCache.edit(hashKey);
            os = editor.newOutputStream(0);
            // The bytes are stored as given, without decoding; the input stream is left open for
            // the caller to close.
            ByteStreams.copy(is, os);
            os.close();
            editor.commit();
        } catch (Exception exc) {
            Logger.e(LOGTAG, "Failed to cache stream on disk for the key " + storageKey, exc);
        } finally {
            // a failed copy leaves the entry free for the next put
            IOUtil.closeSilently(os);
            if (editor != null) {
                editor.abortUnlessCommitted();
            }
            lock.unlock();
        }
    }

    /**
     * Synchronized so two threads asking for the same key at once receive the same lock object.
     */
    private synchronized ReentrantLock getLock(String hashKey) {
        ReentrantLock lock = mLocks.get(hashKey);
        if (lock == null) {
            // to get a fairness lock
            lock = new ReentrantLock(true);
            mLocks.put(hashKey, lock);
        }
        return lock;
    }

    private String hashKey(String storageKey) {
        // Hashes the chars directly, with no charset step, so any string maps to a fixed-length
        // hex key.
        HashCode hashCode = mKeyHasher.hashUnencodedChars(storageKey);
        return hashCode.toString();
    }
}
