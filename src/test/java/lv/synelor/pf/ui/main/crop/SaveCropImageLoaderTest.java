package lv.synelor.pf.ui.main.crop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import lv.synelor.pf.ui.main.Flow;
import lv.synelor.pf.util.graphics.cache.BitmapLruDoubleCache;

@RunWith(RobolectricTestRunner.class)
public class SaveCropImageLoaderTest {

    /** A 400x300 JPEG of Flow's photo, with the EXIF orientation given. */
    private static Uri jpeg(Application app, int orientation) throws Exception {
        File file = new File(app.getCacheDir(), "crop" + orientation + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Flow.drawPhoto(400, 300).compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        ExifInterface exif = new ExifInterface(file.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(orientation));
        exif.saveAttributes();
        return Uri.fromFile(file);
    }

    private static Bitmap crop(Application app, Uri photo, RectF display, Rect crop) {
        Bitmap shown = new SaveCropImageLoader(app, photo, display, crop).loadInBackground();
        assertEquals(crop.width(), shown.getWidth());
        return BitmapLruDoubleCache.<String>getSharedCache().getFromDisk("mainimage", false);
    }

    /** Job 4: "mainimage" holds the photo's pixels under the crop square. */
    @Test
    public void cropsPixelsUnderSquare() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The photo shown at half size, the square over its right 150 by 150.
        Bitmap main = crop(app, jpeg(app, ExifInterface.ORIENTATION_NORMAL), new RectF(10, 20, 210, 170),
                new Rect(60, 20, 210, 170));
        assertEquals(300, main.getWidth());
        assertEquals(300, main.getHeight());
        assertTrue(Flow.near(main.getPixel(50, 150), Color.RED));
        assertTrue(Flow.near(main.getPixel(250, 150), Color.BLUE));
        assertTrue(Flow.near(main.getPixel(150, 10), Color.GREEN));
    }

    /** A square a little over the 2 MB budget is read at half size, within the budget. */
    @Test
    public void largeCropFitsBudget() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File file = new File(app.getCacheDir(), "large.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Flow.drawPhoto(1100, 1100).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        Bitmap main = crop(app, Uri.fromFile(file), new RectF(0, 0, 275, 275), new Rect(0, 0, 275, 275));
        assertEquals(550, main.getWidth());
        assertTrue(Flow.near(main.getPixel(100, 300), Color.RED));
    }

    /** A photo taken turned is cut as it is shown, and stored upright. */
    @Test
    public void cropsRotatedPhotoAsShown() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Shown upright it is 300 by 400: red above, blue below, the green band on the right.
        Bitmap main = crop(app, jpeg(app, ExifInterface.ORIENTATION_ROTATE_90), new RectF(0, 0, 300, 400),
                new Rect(0, 100, 300, 400));
        assertEquals(300, main.getWidth());
        assertEquals(300, main.getHeight());
        assertTrue(Flow.near(main.getPixel(50, 50), Color.RED));
        assertTrue(Flow.near(main.getPixel(50, 250), Color.BLUE));
        assertTrue(Flow.near(main.getPixel(290, 150), Color.GREEN));
    }
}
