/*
 * Keeps the app's decoration catalogue and its downloaded pack images. createInstance must run
 * before getInstance. Its constructor opens a disk LRU cache under the external cache dir, then
 * parses assets/decorations/collection.json into the effect, frame and filter lists for pack
 * "standard". downloadDecorationPack reads a pack zip from the assets or over HTTP through
 * ZipDecryptInputStream, stores each image in the cache under a key built by generateCachePath,
 * then sets a flag in default SharedPreferences. getBitmap reads images back with the same key,
 * while getDecorationBitmap reads bundled images straight from the assets.
 */
package lv.synelor.pf.util.decoration;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.preference.PreferenceManager;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import lv.synelor.pf.model.decoration.Decoration;
import lv.synelor.pf.model.decoration.DecorationsPack;
import lv.synelor.pf.model.decoration.Filter;
import lv.synelor.pf.model.decoration.Frame;
import lv.synelor.pf.model.decoration.Mask;
import lv.synelor.pf.util.AccessManager;
import lv.synelor.pf.util.HttpRequestManager;
import lv.synelor.pf.util.ZipDecryptInputStream;
import lv.synelor.pf.util.disklrucache.DiskLruCache;
import lv.synelor.tools.util.IOUtil;
import lv.synelor.tools.util.Logger;
import lv.synelor.tools.util.graphics.ImageUtil;

public final class DecorationManager {

    protected static final String LOGTAG = Logger.makeLogTag(DecorationManager.class);

    /**
     * Appended to the external cache dir's absolute path.
     */
    private static final String DISK_CACHE_PATH = "/decor/";

    private static final String DECORATIONS_PATH_LOCAL = "decorations/";

    private static final String DECORATIONS_LIST_PATH = DECORATIONS_PATH_LOCAL + "collection.json";

    /**
     * 1024 * 1024 * 20 = 20971520 bytes.
     */
    private static final long DISK_CACHE_SIZE = 1024 * 1024 * 20; // 20mb

    /** Singleton instance. **/
    private static DecorationManager sInstance;

    /** Cached filters list. **/
    private List<Filter> mFiltersList;

    /** Cached frames list. **/
    private List<Frame> mFramesList;

    /** Cached effects and effect packs list. **/
    private List<Object> mEffectsList;

    /** Used to download remote decoration packs. **/
    private final HttpRequestManager mHttpRequestManager;

    private DiskLruCache mDiskCache;

    /**
     * Only the first call builds the manager; later calls return it and ignore their context.
     */
    public static DecorationManager createInstance(Context context) throws Exception {

        if (null == sInstance) {

            sInstance = new DecorationManager(context);
        }
        return sInstance;
    }

    public static DecorationManager getInstance() {

        if (null == sInstance) {

            // Throws an Error, not an Exception, when createInstance has not run; hasInstance lets
            // callers check first.
            throw new IllegalAccessError(
                                                "No instance of decoration manager available. Please start by creating new instance using DecorationManager#createInstance(Context)");
        }
        return sInstance;
    }

    public static boolean hasInstance() {

        return null != sInstance;
    }

    private DecorationManager(Context context) throws Exception {

        // A cache failure is only logged, leaving mDiskCache null, so later cache reads and
        // downloads throw NullPointerException.
        prepareDiskCache(context);

        mHttpRequestManager = new HttpRequestManager();

        prepareDecorationsLists(context, context.getAssets());
    }

    private void prepareDiskCache(Context context) {

        // getExternalCacheDir can return null, for example when external storage is unavailable.
        // That NullPointerException is outside the try, so it escapes createInstance.
        final File cachePathFile = new File(context.getExternalCacheDir()
                                                   .getAbsolutePath() + DISK_CACHE_PATH);

        try {
    
            // The AccessManager is passed to the cache. Every editor and snapshot below uses value
            // index 0 only.
            mDiskCache = DiskLruCache.open(cachePathFile, new AccessManager(context), 1, 1, DISK_CACHE_SIZE);
        } catch (Exception exc) {

            Logger.e(LOGTAG, "Unable to create disk cache", exc);

        }
    }

    /**
     * Only IOException is caught. A missing asset leaves the lists null, but an unparsable file
     * makes extractEffects throw a RuntimeException out of the constructor.
     */
    private void prepareDecorationsLists(Context context, AssetManager assetManager) {

        InputStream in = null;
        try {

            in = assetManager.open(DECORATIONS_LIST_PATH, AssetManager.ACCESS_BUFFER);

            final CollectionJsonParser parser = new CollectionJsonParser(in);

            mEffectsList = parser.extractEffects(context, "standard");

            mFramesList = parser.extractFrames("standard");

            mFiltersList = parser.extractFilters("standard");
        } catch (IOException exc) {

            Logger.e(LOGTAG, "Unable to open collections json", exc);
        } finally {
            IOUtil.closeSilently(in);
        }
    }

    /**
     * The key is type plus storage path, e.g. "mask" and "animals" give "maskanimals"; it is false
     * until a download completes.
     */
    public final boolean hasDecorationsPackDownloaded(Context context, DecorationsPack<?> decorationsPack) {

        final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

        return sharedPreferences.getBoolean(decorationsPack.getType() + decorationsPack.getStoragePath(), false);
    }

    private final void setDecorationsPackDownloaded(Context context, DecorationsPack<?> decorationsPack) {

        final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

        // commit() writes synchronously before returning.
        sharedPreferences.edit()
                         .putBoolean(decorationsPack.getType() + decorationsPack.getStoragePath(), true)
                         .commit();
    }

    /**
     * Returns false at the first decoration whose cache entry is missing, empty or fails to load,
     * and true for a pack with no decorations. Elements are read as Mask, so other decoration
     * types would fail the cast.
     */
    public final boolean hasPackFiles(Context context, DecorationsPack pack) {

        String path;
        DiskLruCache.Snapshot snapshot;
        boolean exists;

        final List<Mask> masks = pack.getDecorations();

        for (Mask mask : masks) {

            exists = false;

            path = generateCachePath(pack.getType(), pack.getStoragePath(), mask.getIndex());

            try {

                snapshot = mDiskCache.get(path);

                if (null != snapshot) {

                    exists = snapshot.getLength(0) > 0;
                    snapshot.close();
                }
            } catch (Exception e) {
                // a failed lookup counts as a missing file
            }

            if (!exists) {

                return false;
            }
        }

        return true;
    }

    public final void downloadDecorationPack(Context context, DecorationsPack<?> pack) throws IOException {

        InputStream is;

        // Local packs come from assets at decorations/<type>/<storagePath>.zip; others are fetched
        // with an HTTP GET of the pack URL.
        if (pack.isLocal()) {

            final AssetManager assetManager = context.getAssets();

            final String localPath = generateLocalDecorationPackPath(pack);

            is = assetManager.open(localPath, AssetManager.ACCESS_BUFFER);
        } else {

            final String url = pack.getUrl()
                                   .toString();

            is = mHttpRequestManager.get(url);
        }

        // ZipInputStream reads the zip data coming out of ZipDecryptInputStream.
        final ZipDecryptInputStream zdis = new ZipDecryptInputStream(is, "ACCESSOR_KEY_PLACEHOLDER");
        final ZipInputStream zis = new ZipInputStream(zdis);

        ZipEntry zipEntry;
        try {
            while ((zipEntry = zis.getNextEntry()) != null) {

                // Entry names must be a number plus .png or .jpg, e.g. "12.png" gives 12; any
                // other name throws NumberFormatException, ending the download before the flag is
                // set.
                final int index = Integer.valueOf(zipEntry.getName()
                                                          .replace(".png", "")
                                                          .replace(".jpg", ""));
                String path = generateCachePath(pack.getType(), pack.getStoragePath(), index);

                // A null editor becomes an IOException that stops the whole download.
                DiskLruCache.Editor editor = mDiskCache.edit(path);

                if (null != editor) {

                    final OutputStream out = editor.newOutputStream(0);

                    try {
                        byte[] buffer = new byte[1024 * 32]; // read 32kb at a time
                        int n;

                        // read returns -1 at the end of the current entry, not of the whole zip.
                        while ((n = zis.read(buffer)) != -1) {

                            out.write(buffer, 0, n);
                        }

                        // The output is closed so its data is written before commit; closeEntry
                        // readies the stream for the next entry.
                        out.close();
                        zis.closeEntry();

                        editor.commit();
                    } finally {
                        // a failed copy leaves the entry free for the next download
                        IOUtil.closeSilently(out);
                        editor.abortUnlessCommitted();
                    }
                } else {

                    throw new IOException();
                }
            }
        } finally {
            // Closes the zip stream whether the loop finished or threw.
            IOUtil.closeSilently(zis);
        }

        // Reached only when every entry was copied; entries already committed stay cached even if
        // a later one fails.
        setDecorationsPackDownloaded(context, pack);
    }

    public final Bitmap getBitmap(DecorationsPack pack, Decoration decoration)
            throws IOException {

        return getBitmap(pack.getType(), pack.getStoragePath(), decoration);
    }

    /**
     * Returns null when the key has no cache entry, and also when BitmapFactory cannot decode the
     * data.
     */
    public final Bitmap getBitmap(String type, String packId, Decoration decoration)
            throws IOException {

        Bitmap result = null;

        final String path = generateCachePath(type, packId, decoration.getIndex());

        final DiskLruCache.Snapshot snapshot = mDiskCache.get(path);

        if (null != snapshot) {

            final InputStream is = snapshot.getInputStream(0);

            result = BitmapFactory.decodeStream(is);
            is.close();
        }

        return result;
    }


    /**
     * Like getBitmap, but decodes through ImageUtil.getBySampleSize with size as both the width
     * and height bound.
     */
    public final Bitmap getBitmap(DecorationsPack pack, Decoration decoration, int size)
            throws IOException {

        Bitmap result = null;

        final String path = generateCachePath(pack.getType(), pack.getStoragePath(), decoration.getIndex());

        final DiskLruCache.Snapshot snapshot = mDiskCache.get(path);

        if (null != snapshot) {

            final InputStream is = snapshot.getInputStream(0);

            result = ImageUtil.getBySampleSize(is, size, size);
            is.close();
        }

        return result;
    }

    /**
     * Reads from the assets, not the cache; size 0 or less decodes at full resolution.
     */
    public final Bitmap getDecorationBitmap(Context context, Decoration decoration, boolean preview, int size)
            throws IOException {

        final AssetManager assetManager = context.getAssets();

        final String path = generateDecorationPath(decoration, preview);

        final InputStream is = assetManager.open(path, AssetManager.ACCESS_BUFFER);
        final Bitmap result = size > 0 ? ImageUtil.getBySampleSize(is, size, size) : BitmapFactory.decodeStream(is);
        is.close();

        return result;
    }

    public final Bitmap getDecorationBitmap(Context context, Decoration decoration, boolean preview)
            throws IOException {

        return getDecorationBitmap(context, decoration, preview, 0);
    }

    /**
     * E.g. type "frame", index 3 and preview give "decorations/frame/preview/3.png".
     */
    private String generateDecorationPath(Decoration decoration, boolean preview) {

        final StringBuilder sb = new StringBuilder();

        sb.append(DECORATIONS_PATH_LOCAL)
          .append(decoration.getType())
          .append(File.separator);

        if (preview) {

            sb.append("preview/");
        }

        sb.append(decoration.getIndex())
          .append(".png");

        return sb.toString();
    }

    /**
     * Downloads and reads must build the same key, e.g. ("mask", "animals", 5) gives
     * "maskpanimalsi5".
     */
    private String generateCachePath(String type, String pId, int index) {

        return type + "p" + pId + "i" + index;
    }

    /**
     * E.g. type "mask" with storage path "animals" gives "decorations/mask/animals.zip".
     */
    private String generateLocalDecorationPackPath(DecorationsPack<?> decorationsPack) {

        final StringBuilder sb = new StringBuilder();

        sb.append(DECORATIONS_PATH_LOCAL)
          .append(decorationsPack.getType())
          .append(File.separator)
          .append(decorationsPack.getStoragePath())
          .append(".zip");

        return sb.toString();
    }

    /**
     * These getters return the lists themselves, which are null if the collection asset could not
     * be opened.
     */
    public final List<Filter> getFilters() {

        return mFiltersList;
    }

    public final List<Object> getEffects() {

        return mEffectsList;
    }

    public final List<Frame> getFrames() {

        return mFramesList;
    }

}
