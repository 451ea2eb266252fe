/*
 * Checks ImageUtil's resizing using bitmaps generated by Flow.drawPhoto: centre scaling, rotating
 * an image already smaller than the bounds, and reading a large file subsampled through a content
 * resolver.
 */
package lv.synelor.tools.util.graphics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import lv.synelor.pf.ui.main.Flow;

@RunWith(RobolectricTestRunner.class)
public class ImageUtilTest {

    /** Centring keeps a side that already fits whole, and a smaller image is still turned. */
    @Test
    public void centreFitsAndTurns() {
        // 400 by 100 into 200 by 200 with SCALE_CENTER: the height of 100 already fits and is
        // kept, while the width is cut to 200.
        Bitmap wide = ImageUtil.resizeForBounds(Flow.drawPhoto(400, 100), 200, 200, ImageUtil.SCALE_CENTER);
        assertEquals(200, wide.getWidth());
        assertEquals(100, wide.getHeight());

        // 100 by 50 already fits inside 200 by 200 and is not enlarged; the 90 degree turn swaps
        // its sides to 50 by 100.
        Bitmap turned = ImageUtil.resizeForBoundsAndRotate(Flow.drawPhoto(100, 50), 200, 200, ImageUtil.SCALE_CENTER_INSIDE, 90);
        assertEquals(50, turned.getWidth());
        assertEquals(100, turned.getHeight());
    }

    /** A large image is read subsampled from its bounds. */
    @Test
    public void largeImageReadSubsampled() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File file = new File(app.getCacheDir(), "large.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Flow.drawPhoto(800, 800).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // An 800 by 800 PNG read for 200 by 200 comes back 200 wide, a quarter of each side; the
        // pixel at (50, 150) must still carry the drawn red.
        Bitmap image = ImageUtil.getBySampleSize(app.getContentResolver(), Uri.fromFile(file), 200, 200);
        assertEquals(200, image.getWidth());
        assertTrue(Flow.near(image.getPixel(50, 150), Color.RED));
    }
}
