/*
 * Runs MaskPackLoader synchronously through loadInBackground and checks its result and the files
 * it leaves. The built-in pack "0" is loaded into the disk cache and every cached mask is compared
 * pixel for pixel with the image shipped in the assets zip. Packs fetched over HTTP from the local
 * stub server show that a download cut off partway fails without stopping a later full download of
 * the same pack, and that an unreachable zip makes the loader return false.
 */
package lv.synelor.pf.ui.main.mask.maskpack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import lv.synelor.pf.app.App;
import lv.synelor.pf.model.decoration.Mask;
import lv.synelor.pf.model.decoration.MaskPack;
import lv.synelor.pf.service.Services;
import lv.synelor.pf.util.decoration.DecorationManager;

@RunWith(RobolectricTestRunner.class)
public class MaskPackLoaderTest {

    /** Job 6: the built-in pack's zip goes into the disk cache and each mask decodes from there. */
    @Test
    public void builtInPackLoadsIntoCache() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Services.runStarted(app);
        // The built-in pack is taken from the decorations cache after the started services have
        // run.
        MaskPack pack = App.get(app).getDecorationsCache().getLocalMaskPack("0");
        assertNotNull(pack);
        // Before the loader runs, the pack is not reported as downloaded.
        assertFalse(DecorationManager.getInstance().hasDecorationsPackDownloaded(app, pack));

        assertTrue(new MaskPackLoader(app, pack).loadInBackground());

        assertTrue(DecorationManager.getInstance().hasPackFiles(app, pack));
        Map<String, Bitmap> shipped = new HashMap<>();
        // Reads the shipped zip straight from the assets as the reference, decoding each entry
        // from the zip stream under its entry name.
        try (ZipInputStream zip = new ZipInputStream(app.getAssets().open("decorations/maskpack/0.zip"))) {
            ZipEntry entry;
            while ((entry = zip.getNextEntry()) != null) {
                shipped.put(entry.getName(), BitmapFactory.decodeStream(zip));
            }
        }
        // The built-in pack holds 16 masks.
        assertEquals(16, pack.getDecorations().size());
        for (Mask mask : pack.getDecorations()) {
            Bitmap cached = DecorationManager.getInstance().getBitmap(pack, mask);
            // Each cached mask must match the zip entry named after its index plus ".png", pixel
            // for pixel.
            assertTrue(mask.getIndex() + ".png", shipped.get(mask.getIndex() + ".png").sameAs(cached));
        }
    }

    /** A download cut off inside a mask fails, and the next try of the pack loads it whole. */
    @Test
    public void cutDownloadCanBeTriedAgain() {
        Application app = RuntimeEnvironment.getApplication();
        MaskPack full = lv.synelor.pf.service.LocalPacksTest.pack("animals", 4);
        // The same four-mask pack as full, but with its zip pointed at a file on the stub server
        // that ends partway.
        MaskPack cut = new MaskPack("animals", "animals", "Animals", 4, full.getImage(),
                Uri.parse("http://localhost:18337/files/maskpack/cut.zip"), full.getDecorations(), false, null, false, false);
        assertFalse(new MaskPackLoader(app, cut).loadInBackground());
        // Same id and masks with the full zip, so files left by the failed try must not block this
        // load.
        MaskPack again = new MaskPack("animals", "animals", "Animals", 4, full.getImage(),
                Uri.parse("http://localhost:18337/files/maskpack/animals.zip"), full.getDecorations(), false, null, false, false);
        assertTrue(new MaskPackLoader(app, again).loadInBackground());
        assertTrue(DecorationManager.getInstance().hasPackFiles(app, again));
    }

    /** A pack whose zip can't be fetched fails to load, so the screen shows its error. */
    @Test
    public void unreachablePackFails() {
        Application app = RuntimeEnvironment.getApplication();
        MaskPack pack = lv.synelor.pf.service.LocalPacksTest.pack("gone", 2);
        // The loader reports failure as false rather than throwing.
        assertFalse(new MaskPackLoader(app, pack).loadInBackground());
    }
}
