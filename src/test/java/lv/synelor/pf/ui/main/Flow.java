/*
 * Test helpers that drive MainActivity through its screens (pick, crop, mask, effects and share)
 * as a user would, with each step waiting through Wait.until until the next screen is ready.
 * start() has to run first: it registers the decoratable view with Wait, so each polling pass
 * draws it. current() finds the shown screen as the fragment in the ViewAnimator's current child.
 * Most waits combine that with an action bar button, found by its text, being enabled. Helpers for
 * photos, pixel colours, drawing and touch events let tests check what ends up drawn.
 */
package lv.synelor.pf.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.app.Application;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ViewAnimator;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import lv.synelor.pf.R;
import lv.synelor.pf.Views;
import lv.synelor.pf.Wait;
import lv.synelor.pf.ui.main.crop.CropPhotoFragment;
import lv.synelor.pf.ui.main.effect.EffectPhotoFragment;
import lv.synelor.pf.service.Services;
import lv.synelor.pf.ui.main.mask.MaskPhotoFragment;
import lv.synelor.pf.ui.main.mask.PickMaskFragment;
import lv.synelor.pf.ui.main.mask.maskpack.MaskPackFragment;
import lv.synelor.pf.ui.main.mask.maskpackslist.LocalMaskPacksFragment;
import lv.synelor.pf.ui.main.share.SharePhotoFragment;
import lv.synelor.pf.ui.shared.util.mask.MaskEntity;
import lv.synelor.pf.ui.shared.view.decoration.DecoratableView;
import lv.synelor.pf.ui.shared.view.photoview.PhotoView;

/**
 * Drives MainActivity as a person would: taps, picks and back presses, waiting for each screen.
 */
public final class Flow {

    /**
     * Builds, sets up and shows the activity, then waits for the pick screen that it opens on.
     */
    public static MainActivity start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        // From here on, each pass of Wait draws the decoratable view, because Robolectric draws no
        // frames on its own.
        Wait.render(activity.getUIHelper().getDecoratableView());
        Wait.until("pick screen", () -> current(activity) instanceof lv.synelor.pf.ui.main.pick.PickPhotoFragment);
        return activity;
    }

    /** The fragment of the screen the animator shows. */
    public static Fragment current(MainActivity activity) {
        // The shown fragment is the one whose container id is the id of the animator's current
        // child; the result is null if that child holds no fragment.
        ViewAnimator animator = (ViewAnimator) activity.findViewById(R.id.animator);
        return activity.getSupportFragmentManager().findFragmentById(animator.getCurrentView().getId());
    }

    /** A photo file: the left half red, the right half blue, with a green band at the top. */
    public static Uri photo(Activity activity, int width, int height) throws IOException {
        // nanoTime in the name keeps the files of successive calls apart.
        File file = new File(activity.getCacheDir(), "photo" + System.nanoTime() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the pixels read back match drawPhoto exactly; the quality
            // argument does not affect PNG.
            drawPhoto(width, height).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }

    /**
     * The green band is drawn last, so it covers the top tenth of both halves. For 100 by 200
     * pixels, x below 50 is red, the rest is blue, and y below 20 is green across the whole width.
     */
    public static Bitmap drawPhoto(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        paint.setColor(Color.RED);
        canvas.drawRect(0, 0, width / 2f, height, paint);
        paint.setColor(Color.BLUE);
        canvas.drawRect(width / 2f, 0, width, height, paint);
        paint.setColor(Color.GREEN);
        canvas.drawRect(0, 0, width, height / 10f, paint);
        return bitmap;
    }

    /** Whether the pixel is near the colour, as lossy JPEG and 16-bit pixels keep it. */
    public static boolean near(int pixel, int color) {
        // Each channel may differ by at most 39. For example, pixel (230, 10, 20) is near RED
        // (255, 0, 0), because the differences are 25, 10 and 20.
        return Math.abs(Color.red(pixel) - Color.red(color)) < 40 && Math.abs(Color.green(pixel) - Color.green(color)) < 40
                && Math.abs(Color.blue(pixel) - Color.blue(color)) < 40;
    }

    /** Taps Gallery and picks the photo there. */
    public static void pickFromGallery(MainActivity activity, Uri photo) {
        // The tap starts an activity for result, and the test answers that request with RESULT_OK
        // and the photo as the intent's data.
        activity.findViewById(R.id.gallery).performClick();
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(photo));
        waitForCropReady(activity);
    }

    /** Waits for the photo to cover the crop square. */
    public static void waitForCropReady(MainActivity activity) {
        // Crop is ready when the photo's display rect fully contains the crop rect. Before the
        // image is laid out, the display rect is null and the condition stays false.
        Wait.until("crop screen", () -> current(activity) instanceof CropPhotoFragment
                && ((PhotoView) current(activity).getView().findViewById(R.id.image)).getDisplayRect() != null
                && ((PhotoView) current(activity).getView().findViewById(R.id.image)).getDisplayRect()
                        .contains(new RectF(((CropPhotoFragment) current(activity)).getImageViewRect())));
    }

    /** A button of the action bar, by its text. */
    public static TextView actionBarButton(MainActivity activity, int textRes) {
        // Looks only at the direct children of ab_top, compares their text content and returns the
        // first match. It throws AssertionError when no child matches.
        ViewGroup bar = (ViewGroup) activity.findViewById(R.id.ab_top);
        String text = activity.getString(textRes);
        for (int i = 0; i < bar.getChildCount(); i++) {
            View child = bar.getChildAt(i);
            if (child instanceof TextView && text.contentEquals(((TextView) child).getText())) {
                return (TextView) child;
            }
        }
        throw new AssertionError("No " + text + " in the action bar");
    }

    public static void tap(MainActivity activity, int textRes) {
        // An AssertionError from a missing button counts as "not yet", so the wait covers a button
        // that appears later as well as one that is disabled.
        Wait.until("enabled " + activity.getString(textRes), () -> {
            try {
                return actionBarButton(activity, textRes).isEnabled();
            } catch (AssertionError e) {
                return false;
            }
        });
        actionBarButton(activity, textRes).performClick();
    }

    /** Answers the alert dialog that is shown with one of its buttons. */
    public static void confirm(MainActivity activity, int textRes) {
        Wait.until("alert", () -> alert(activity) != null);
        FunAlertDialogFragment alert = alert(activity);
        View root = alert.getDialog().findViewById(R.id.message).getRootView();
        // Only Yes maps to the positive button, and any other text maps to the negative one; the
        // assertion then checks that the button's text really matches.
        View button = root.findViewById(textRes == R.string.Yes ? R.id.positive : R.id.negative);
        assertEquals(activity.getString(textRes), ((TextView) button).getText().toString());
        button.performClick();
        // Waits until the dialog is gone, so the next step never finds it still added.
        Wait.until("alert gone", () -> alert(activity) == null);
    }

    /**
     * Returns the first FunAlertDialogFragment that is added, or null when there is none.
     */
    private static FunAlertDialogFragment alert(MainActivity activity) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof FunAlertDialogFragment && fragment.isAdded()) {
                return (FunAlertDialogFragment) fragment;
            }
        }
        return null;
    }

    /** Forward from the mask screen to the effects screen; waits for its first list, the filters. */
    public static EffectPhotoFragment toEffects(MainActivity activity) {
        tap(activity, R.string.Forward);
        // The effects screen counts as ready once Masks is enabled and the "Warm" tile of the
        // filter list is shown.
        Wait.until("effects screen", () -> current(activity) instanceof EffectPhotoFragment
                && actionBarButton(activity, R.string.Masks).isEnabled()
                && previewTile((EffectPhotoFragment) current(activity), "Warm") != null);
        return (EffectPhotoFragment) current(activity);
    }

    /** Forward from the effects screen to the share screen. */
    public static SharePhotoFragment toShare(MainActivity activity) {
        tap(activity, R.string.Forward);
        Wait.until("share screen", () -> current(activity) instanceof SharePhotoFragment
                && actionBarButton(activity, R.string.New).isEnabled());
        return (SharePhotoFragment) current(activity);
    }

    /** Opens the mask picker over the mask screen. */
    public static PickMaskFragment openPicker(MainActivity activity) {
        // After the picker fragment exists, the started service requests are run, so its pack
        // lists receive their results.
        activity.onPickMaskRequested();
        Application app = RuntimeEnvironment.getApplication();
        Wait.until("picker", () -> activity.getSupportFragmentManager().findFragmentByTag("pick_mask") != null);
        Services.runStarted(app);
        return (PickMaskFragment) activity.getSupportFragmentManager().findFragmentByTag("pick_mask");
    }

    /** The picker's page of the given type. */
    public static <T extends Fragment> T page(PickMaskFragment picker, Class<T> type) {
        // Returns the first child fragment of the type, or throws AssertionError when there is
        // none.
        for (Fragment fragment : picker.getChildFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        throw new AssertionError("No " + type.getSimpleName());
    }

    /** Opens a pack of a tab of the picker; waits for its masks. */
    public static MaskPackFragment openPack(MainActivity activity, Class<? extends Fragment> tab, int packPosition) {
        PickMaskFragment picker = openPicker(activity);
        Fragment list = page(picker, tab);
        RecyclerView packs = (RecyclerView) list.getView().findViewById(R.id.packs);
        // The list needs more children than packPosition so that getChildAt finds the pack; the
        // position counts laid-out children, not adapter items.
        Wait.until("packs", () -> packs.getChildCount() > packPosition);
        packs.getChildAt(packPosition).findViewById(R.id.image).performClick();
        // The pack is open once its fragment is in the container and its mask list has children
        // and is shown.
        Wait.until("masks", () -> {
            Fragment pack = picker.getChildFragmentManager().findFragmentById(R.id.mask_pack_fragment_container);
            return pack != null && pack.getView() != null
                    && ((RecyclerView) pack.getView().findViewById(R.id.masks)).getChildCount() > 0
                    && pack.getView().findViewById(R.id.masks).isShown();
        });
        return (MaskPackFragment) picker.getChildFragmentManager().findFragmentById(R.id.mask_pack_fragment_container);
    }

    /** Taps a mask of the open pack; waits for it on the photo. */
    public static MaskEntity pickMask(MainActivity activity, MaskPackFragment pack, int maskPosition) {
        DecoratableView image = activity.getUIHelper().getDecoratableView();
        // The count taken before the tap is the index where the new mask is expected.
        int before = image.getMaskEntities().size();
        ((RecyclerView) pack.getView().findViewById(R.id.masks)).getChildAt(maskPosition).performClick();
        Wait.until("mask on the photo", () -> current(activity) instanceof MaskPhotoFragment && image.isShown()
                && image.getMaskEntities().size() == before + 1);
        MaskEntity added = image.getMaskEntities().get(before);
        // A new mask starts with no size, so the wait lasts until it is selected and has a width
        // above 0.
        Wait.until("mask grown", () -> added.isSelected() && added.getBoundsRect().width() > 0);
        return added;
    }

    /** Opens a pack of "my" tab in the picker and picks its mask; waits for it on the photo. */
    public static MaskEntity addMask(MainActivity activity, int packPosition, int maskPosition) {
        return pickMask(activity, openPack(activity, LocalMaskPacksFragment.class, packPosition), maskPosition);
    }

    /** The view as it is drawn now. */
    public static Bitmap render(View view) {
        // The view must already be laid out, because a zero width or height makes createBitmap
        // throw.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** The shown preview tile of the effects screen with the given name, or null. */
    public static View previewTile(EffectPhotoFragment effects, String name) {
        View container = effects.getView().findViewById(R.id.previews_container);
        // A tile matches when its preview_name text is shown and equal to name. The tile returned
        // is the text view's parent.
        for (View text : Views.find(container, TextView.class)) {
            if (text.getId() == R.id.preview_name && text.isShown() && name.contentEquals(((TextView) text).getText())) {
                return (View) text.getParent();
            }
        }
        return null;
    }

    /** Taps the preview tile once it is shown. */
    public static void tapPreview(EffectPhotoFragment effects, String name) {
        Wait.until("preview " + name, () -> previewTile(effects, name) != null);
        previewTile(effects, name).performClick();
    }

    /** A touch event with one finger per coordinate pair. */
    public static MotionEvent touch(int action, float... xy) {
        // Reads xy as x, y pairs, with pointer ids 0 to count minus 1; an odd trailing value is
        // dropped by the integer division.
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        long now = SystemClock.uptimeMillis();
        // The down time and event time are both now, and the action is passed as given; meta
        // state, buttons, device, edge flags, source and flags are all 0.
        return MotionEvent.obtain(now, now, action, count, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    /** One finger drags from one point to another. */
    public static void drag(View view, float fromX, float fromY, float toX, float toY) {
        // Sends down, a single move straight to the end point, then up, with no points in between.
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, fromX, fromY));
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, toX, toY));
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, toX, toY));
    }

    /** Crops and waits for the mask screen with the photo on it. */
    public static DecoratableView crop(MainActivity activity) {
        // Waits for the mask screen with Forward enabled, then requires the mask area to be set.
        tap(activity, R.string.Crop);
        DecoratableView image = activity.getUIHelper().getDecoratableView();
        Wait.until("mask screen", () -> current(activity) instanceof MaskPhotoFragment && image.isShown()
                && actionBarButton(activity, R.string.Forward).isEnabled());
        assertNotNull(image.getMaskAreaRect());
        return image;
    }
}
