/*
 * Drives MainActivity under Robolectric through its main jobs: the pick screen and its draggable
 * logo, a gallery or camera photo into the crop screen, crop output in the shared cache, survival
 * of the crop photo across recreation, back navigation between screens, and the four-finger heart.
 * Each test starts its own activity, through Flow.start or an ActivityController when it must be
 * recreated. Pixel checks go through render, and touches are built by touch. Steps that finish
 * later are checked with Wait.until against a condition on rendered pixels, the current fragment
 * or a view's background.
 */
package lv.synelor.pf.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import lv.synelor.pf.R;
import lv.synelor.pf.Views;
import lv.synelor.pf.Wait;
import lv.synelor.pf.ui.CameraActivity;
import lv.synelor.pf.ui.FakeMediaStore;
import lv.synelor.pf.ui.main.pick.PickPhotoFragment;
import lv.synelor.pf.ui.shared.view.PFLogoView;
import lv.synelor.pf.ui.shared.view.decoration.DecoratableView;
import lv.synelor.pf.ui.shared.view.photoview.PhotoView;
import lv.synelor.pf.util.graphics.cache.BitmapLruDoubleCache;

@RunWith(RobolectricTestRunner.class)
public class MainFlowTest {

    /**
     * Draws the view into a new ARGB_8888 bitmap of its current size, so two renders can be
     * compared with sameAs; the view must already be laid out, since Bitmap.createBitmap rejects a
     * zero width or height.
     */
    private static Bitmap render(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * Single-pointer event whose down time and event time are both the current uptime, with no
     * meta state.
     */
    private static MotionEvent touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        return MotionEvent.obtain(now, now, action, x, y, 0);
    }

    /** Job 1: the start shows the pick screen, with its logo, and the mustache can be dragged. */
    @Test
    public void startShowsPickScreenWithDraggableMustache() {
        MainActivity activity = Flow.start();
        View root = activity.getWindow().getDecorView();
        assertTrue(Views.texts(root).containsAll(List.of("Camera", "Gallery")));
        // The top action bar is hidden while the pick screen shows.
        assertFalse(activity.findViewById(R.id.ab_top).isShown());

        PFLogoView logo = (PFLogoView) activity.findViewById(R.id.logo);
        assertTrue(logo.isShown());
        Bitmap still = render(logo);
        // Uses the smaller side so the point stays inside a logo that is not square.
        int size = Math.min(logo.getWidth(), logo.getHeight());
        float x = size / 2f;
        // Horizontal centre, 50/240 of the side above the bottom: for a 480-pixel logo, (240,
        // 380).
        float y = size - 50f * size / 240;
        logo.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, x, y));
        // Moves a third of the side up and to the right; a render that differs from still shows
        // that the drag moved the drawing.
        logo.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, x + size / 3f, y - size / 3f));
        assertFalse(still.sameAs(render(logo)));
        logo.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, x + size / 3f, y - size / 3f));
        // After the finger lifts, the logo must come back to exactly the pixels it had before the
        // drag.
        Wait.until("spring back", () -> still.sameAs(render(logo)));
    }

    /** Jobs 2 and 4: a gallery photo opens in the crop screen; crop saves the square as "mainimage". */
    @Test
    public void galleryPhotoIsCroppedOntoMaskScreen() throws Exception {
        MainActivity activity = Flow.start();
        Flow.pickFromGallery(activity, Flow.photo(activity, 400, 300));
        DecoratableView image = Flow.crop(activity);

        Bitmap main = BitmapLruDoubleCache.<String>getSharedCache().getFromDisk("mainimage", false);
        assertNotNull(main);
        assertEquals(main.getWidth(), main.getHeight());
        // A pixel two rows from the top, on the centre column, must be close to green.
        assertTrue(Flow.near(main.getPixel(main.getWidth() / 2, 2), Color.GREEN));
        assertEquals(View.VISIBLE, image.getVisibility());
        // The image's draw rectangle is square, like the saved crop.
        assertEquals(image.getDrawRect().width(), image.getDrawRect().height());
    }

    /** Job 3: the camera's photo, through CameraActivity, opens in the crop screen. */
    @Test
    public void cameraPhotoOpensCrop() throws Exception {
        // Routes content calls for the MediaStore authority to FakeMediaStore for this test.
        Robolectric.setupContentProvider(FakeMediaStore.class, MediaStore.AUTHORITY);
        MainActivity activity = Flow.start();
        activity.findViewById(R.id.camera).performClick();
        // Tapping Camera must start CameraActivity for a result, not a camera app directly.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(CameraActivity.class.getName(), request.intent.getComponent().getClassName());

        // CameraActivity gets the same intent that MainActivity sent, as it would when started for
        // real.
        ActivityController<CameraActivity> camera = Robolectric.buildActivity(CameraActivity.class, request.intent).setup();
        Intent capture = shadowOf(camera.get()).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // The capture intent must name an output location for the photo.
        assertNotNull(capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        // Writes a 300x400 photo where the test expects the camera to have saved it; the result
        // URI is checked against this file below.
        File target = new File(camera.get().getExternalCacheDir(), "camera.jpg");
        try (FileOutputStream out = new FileOutputStream(target)) {
            Flow.drawPhoto(300, 400).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Returns RESULT_OK with an empty intent, as a camera app that wrote to the output
        // location does.
        shadowOf(camera.get()).receiveResult(capture, Activity.RESULT_OK, new Intent());
        Wait.until("camera result", () -> camera.get().isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(camera.get()).getResultCode());
        assertEquals(Uri.fromFile(target), shadowOf(camera.get()).getResultIntent().getData());

        // Passes CameraActivity's result back to MainActivity as the answer to its original
        // request.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(camera.get()).getResultIntent());
        Flow.waitForCropReady(activity);
    }

    /** After a turn of the device the loader hands the crop screen its photo, still drawable. */
    @Test
    public void cropPhotoKeptAfterRecreation() throws Exception {
        // Built through a controller so that the same activity can be recreated later in the test.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup().visible();
        Wait.until("pick screen", () -> Flow.current(controller.get()) instanceof PickPhotoFragment);
        Flow.pickFromGallery(controller.get(), Flow.photo(controller.get(), 300, 300));
        PhotoView image = (PhotoView) Flow.current(controller.get()).getView().findViewById(R.id.image);
        // Keeps the bitmap shown before recreation, to check afterwards that it has not been
        // recycled.
        Bitmap shown = ((BitmapDrawable) image.getDrawable()).getBitmap();

        controller.recreate();
        assertFalse(shown.isRecycled());
    }

    /** A camera that keeps its photo in its own folder: the photo, new to the store, is moved onto
     * camera.jpg. */
    @Test
    public void cameraOwnPhotoMovedToTarget() throws Exception {
        Robolectric.setupContentProvider(FakeMediaStore.class, MediaStore.AUTHORITY);
        ActivityController<CameraActivity> camera = Robolectric.buildActivity(CameraActivity.class).setup();
        Intent capture = shadowOf(camera.get()).getNextStartedActivityForResult().intent;
        // Waits until no loader is running, so the store snapshot is taken before the camera's own
        // photo exists.
        Wait.until("snapshot", () -> !camera.get().getSupportLoaderManager().hasRunningLoaders());

        File own = new File(camera.get().getExternalFilesDir(null), "DCIM_0001.jpg");
        try (FileOutputStream out = new FileOutputStream(own)) {
            Flow.drawPhoto(300, 400).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Asks the store provider, through call with method "scan", to record the file, so the
        // photo is new to the store since the snapshot.
        camera.get().getContentResolver().call(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "scan", own.getPath(), null);
        // Waits one second of wall-clock time so that store observers can react before the result
        // arrives.
        long settled = System.currentTimeMillis() + 1000;
        Wait.until("store observers", () -> System.currentTimeMillis() > settled);

        shadowOf(camera.get()).receiveResult(capture, Activity.RESULT_OK, new Intent());
        Wait.until("camera result", () -> camera.get().isFinishing());
        File target = new File(camera.get().getExternalCacheDir(), "camera.jpg");
        assertEquals(Activity.RESULT_OK, shadowOf(camera.get()).getResultCode());
        assertEquals(Uri.fromFile(target), shadowOf(camera.get()).getResultIntent().getData());
        assertTrue(target.length() > 0);
        // The camera's own file must be gone, moved onto camera.jpg rather than copied.
        assertFalse(own.exists());
    }

    /** Job 18: back on each screen, and "new photo" asks before starting over. */
    @Test
    public void backOnEachScreen() throws Exception {
        MainActivity activity = Flow.start();
        Flow.pickFromGallery(activity, Flow.photo(activity, 300, 300));
        // Back on the crop screen returns to the pick screen without asking.
        activity.onBackPressed();
        Wait.until("pick after crop", () -> Flow.current(activity) instanceof PickPhotoFragment);

        Flow.pickFromGallery(activity, Flow.photo(activity, 300, 300));
        Flow.crop(activity);
        activity.onBackPressed();
        // Back on the mask screen asks first; answering No keeps the mask screen.
        Flow.confirm(activity, R.string.No);
        assertTrue(Flow.current(activity) instanceof lv.synelor.pf.ui.main.mask.MaskPhotoFragment);

        Flow.toEffects(activity);
        Flow.toShare(activity);
        activity.onBackPressed();
        Wait.until("effects after share", () -> Flow.current(activity) instanceof lv.synelor.pf.ui.main.effect.EffectPhotoFragment);
        activity.onBackPressed();
        Wait.until("masks after effects", () -> Flow.current(activity) instanceof lv.synelor.pf.ui.main.mask.MaskPhotoFragment);

        Flow.toEffects(activity);
        Flow.toShare(activity);
        // New on the share screen also asks, and Yes starts over at the pick screen.
        Flow.tap(activity, R.string.New);
        Flow.confirm(activity, R.string.Yes);
        Wait.until("pick after new", () -> Flow.current(activity) instanceof PickPhotoFragment);

        activity.onBackPressed();
        // Back on the pick screen finishes the activity.
        assertTrue(activity.isFinishing());
    }

    /** Job 22: four fingers held for five seconds show the heart; lifting them hides it. */
    @Test
    public void fourFingersShowHeart() {
        MainActivity activity = Flow.start();
        View top = activity.findViewById(R.id.top_container);
        // Four pointers with ids 0 to 3, placed 60 pixels apart along y = 200 (x = 40, 100, 160,
        // 220).
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[4];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[4];
        for (int i = 0; i < 4; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = 40 + 60 * i;
            coords[i].y = 200;
        }
        long now = SystemClock.uptimeMillis();
        // A single ACTION_MOVE carrying all four pointers, with x and y precision 1 and all other
        // fields 0.
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 4, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
        // Right after the touch there is no heart yet, as the fingers must be held for some time
        // first.
        assertEquals(null, top.getBackground());
        Wait.until("heart", () -> top.getBackground() instanceof lv.synelor.pf.ui.shared.graphics.HeartBitmapDrawable);

        // A single-pointer ACTION_UP ends the gesture, and the heart must go away.
        activity.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 40, 200));
        Wait.until("heart hidden", () -> top.getBackground() == null);
    }
}
