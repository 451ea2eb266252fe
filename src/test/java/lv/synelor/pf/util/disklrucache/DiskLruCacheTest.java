/*
 * Checks that the disk cache, opened with an AccessManager, writes each value encrypted at the
 * same length and reads it back to the original bytes after reopening. A cache opened without one
 * writes the plain bytes. Each value lives in a file named by its key, a dot and its index, so key
 * maskpackp0i1 at index 0 is stored in maskpackp0i1.0.
 */
package lv.synelor.pf.util.disklrucache;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Application;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import lv.synelor.pf.util.AccessManager;

@RunWith(RobolectricTestRunner.class)
public class DiskLruCacheTest {

    /** With an access manager the file on disk is encrypted; reading it back gives the bytes. */
    @Test
    public void encryptedRoundTrip() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File dir = new File(app.getCacheDir(), "round");
        byte[] value = "mask bytes 0123456789".getBytes("UTF-8");

        DiskLruCache cache = DiskLruCache.open(dir, new AccessManager(app), 1, 1, 1 << 20);
        // Nothing is stored under the key yet, so get returns null.
        assertNull(cache.get("maskpackp0i1"));
        DiskLruCache.Editor editor = cache.edit("maskpackp0i1");
        try (OutputStream out = editor.newOutputStream(0)) {
            out.write(value);
        }
        // Committing publishes the entry; the raw file is read below while the cache is still
        // open.
        editor.commit();

        byte[] onDisk = Files.readAllBytes(new File(dir, "maskpackp0i1.0").toPath());
        assertEquals(value.length, onDisk.length);
        // Equal length with different bytes shows the content is transformed at the same size
        // rather than stored as written.
        assertFalse(java.util.Arrays.equals(value, onDisk));
        cache.close();

        // A fresh cache and AccessManager over the same directory must give back the original
        // bytes.
        DiskLruCache reopened = DiskLruCache.open(dir, new AccessManager(app), 1, 1, 1 << 20);
        DiskLruCache.Snapshot snapshot = reopened.get("maskpackp0i1");
        try (InputStream in = snapshot.getInputStream(0)) {
            assertArrayEquals(value, in.readAllBytes());
        }
        snapshot.close();

        // Opened without an access manager, the cache writes exactly the bytes given.
        DiskLruCache plain = DiskLruCache.open(new File(app.getCacheDir(), "plain"), 1, 1, 1 << 20);
        editor = plain.edit("mainimage");
        try (OutputStream out = editor.newOutputStream(0)) {
            out.write(value);
        }
        editor.commit();
        assertArrayEquals(value, Files.readAllBytes(new File(app.getCacheDir(), "plain/mainimage.0").toPath()));
    }
}
