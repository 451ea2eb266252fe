package lv.synelor.pf.util.disklrucache;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;

import lv.synelor.pf.util.AccessManager;

/**
 * A disk LRU cache whose values, when it is opened with an {@link AccessManager}, are stored
 * encrypted: every value stream passes through a fresh cipher of that manager. Journal and files
 * are kept by {@link com.jakewharton.DiskLruCache}.
 */
public final class DiskLruCache implements Closeable {

    private final com.jakewharton.DiskLruCache mCache;

    /**
     * Null for a cache that stores plain bytes.
     */
    private final AccessManager mAccessManager;

    private DiskLruCache(com.jakewharton.DiskLruCache cache, AccessManager accessManager) {
        mCache = cache;
        mAccessManager = accessManager;
    }

    public static DiskLruCache open(File directory, int appVersion, int valueCount, long maxSize) throws IOException {
        return open(directory, null, appVersion, valueCount, maxSize);
    }

    public static DiskLruCache open(File directory, AccessManager accessManager, int appVersion, int valueCount,
            long maxSize) throws IOException {
        return new DiskLruCache(com.jakewharton.DiskLruCache.open(directory, appVersion, valueCount, maxSize),
                accessManager);
    }

    /**
     * Returns null when there is no readable entry for the key.
     */
    public Snapshot get(String key) throws IOException {
        com.jakewharton.DiskLruCache.Snapshot snapshot = mCache.get(key);
        return snapshot == null ? null : new Snapshot(snapshot);
    }

    /**
     * Returns null when another edit of the same entry is in progress.
     */
    public Editor edit(String key) throws IOException {
        com.jakewharton.DiskLruCache.Editor editor = mCache.edit(key);
        return editor == null ? null : new Editor(editor);
    }

    /**
     * Closes the cache and deletes all of its files.
     */
    public void delete() throws IOException {
        mCache.delete();
    }

    @Override
    public void close() throws IOException {
        mCache.close();
    }

    private Cipher createCipher(int mode) throws IOException {
        try {
            return mAccessManager.createCipher(mode);
        } catch (GeneralSecurityException exc) {
            throw new IOException("Unable to create cipher", exc);
        }
    }

    public final class Snapshot implements Closeable {

        private final com.jakewharton.DiskLruCache.Snapshot mSnapshot;

        private Snapshot(com.jakewharton.DiskLruCache.Snapshot snapshot) {
            mSnapshot = snapshot;
        }

        public InputStream getInputStream(int index) throws IOException {
            InputStream is = mSnapshot.getInputStream(index);
            return mAccessManager == null ? is : StreamsCipherProxy.proxy(is, createCipher(Cipher.DECRYPT_MODE));
        }

        /**
         * The stored length, which equals the value's length as the cipher is a stream cipher.
         */
        public long getLength(int index) {
            return mSnapshot.getLength(index);
        }

        @Override
        public void close() {
            mSnapshot.close();
        }
    }

    public final class Editor {

        private final com.jakewharton.DiskLruCache.Editor mEditor;

        private Editor(com.jakewharton.DiskLruCache.Editor editor) {
            mEditor = editor;
        }

        public OutputStream newOutputStream(int index) throws IOException {
            OutputStream os = mEditor.newOutputStream(index);
            return mAccessManager == null ? os : StreamsCipherProxy.proxy(os, createCipher(Cipher.ENCRYPT_MODE));
        }

        public void commit() throws IOException {
            mEditor.commit();
        }

        public void abortUnlessCommitted() {
            mEditor.abortUnlessCommitted();
        }
    }
}
