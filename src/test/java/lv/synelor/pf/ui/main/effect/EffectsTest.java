package lv.synelor.pf.ui.main.effect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.view.ViewGroup;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import lv.synelor.pf.R;
import lv.synelor.pf.Wait;
import lv.synelor.pf.model.decoration.EffectPack;
import lv.synelor.pf.ui.main.Flow;
import lv.synelor.pf.ui.main.MainActivity;
import lv.synelor.pf.ui.main.mask.MaskPhotoFragment;
import lv.synelor.pf.ui.shared.view.decoration.DecoratableView;
import lv.synelor.pf.ui.shared.view.decoration.DecorationsPreviewsListView;
import lv.synelor.pf.util.decoration.DecorationManager;

@RunWith(RobolectricTestRunner.class)
public class EffectsTest {

    /** Taps the preview and waits for the photo to change from what it was. */
    private static Bitmap apply(EffectPhotoFragment effects, DecoratableView image, String name, Bitmap before) {
        Flow.tapPreview(effects, name);
        Wait.until(name + " applied", () -> !Flow.render(image).sameAs(before));
        return Flow.render(image);
    }

    /** Job 11: a filter, an effect and a frame change the photo; the first of a list clears it. */
    @Test
    public void filtersEffectsAndFramesApply() throws Exception {
        MainActivity activity = Flow.start();
        Flow.pickFromGallery(activity, Flow.photo(activity, 300, 300));
        DecoratableView image = Flow.crop(activity);
        EffectPhotoFragment effects = Flow.toEffects(activity);
        Flow.tapPreview(effects, "None");
        Bitmap plain = Flow.render(image);

        Bitmap warm = apply(effects, image, "Warm", plain);
        apply(effects, image, "None", warm);
        Wait.until("filter cleared", () -> Flow.render(image).sameAs(plain));

        effects.getView().findViewById(R.id.effects).performClick();
        Bitmap sun = apply(effects, image, "Sun", plain);
        effects.getView().findViewById(R.id.frames).performClick();
        Bitmap framed = apply(effects, image, "Square", sun);
        // Leaving for a new photo first frees what is off screen; the frame is on screen.
        image.trim();
        assertTrue(Flow.render(image).sameAs(framed));
        apply(effects, image, "None", framed);
        Wait.until("frame cleared", () -> Flow.render(image).sameAs(sun));
    }

    /** Back before the first list has come leaves the effects screen for the masks. */
    @Test
    public void backBeforeFirstList() throws Exception {
        MainActivity activity = Flow.start();
        Flow.pickFromGallery(activity, Flow.photo(activity, 300, 300));
        Flow.crop(activity);
        Flow.tap(activity, R.string.Forward);
        activity.onBackPressed();
        Wait.until("mask screen", () -> Flow.current(activity) instanceof MaskPhotoFragment
                && Flow.actionBarButton(activity, R.string.Forward).isEnabled());
    }

    /** A previews list given a second list shows that list alone. */
    @Test
    public void previewsListTakesNewList() throws Exception {
        MainActivity activity = Flow.start();
        DecorationsPreviewsListView list = new DecorationsPreviewsListView(activity);
        list.setDecorations(null, new ArrayList<Object>(DecorationManager.getInstance().getFilters()));
        list.setDecorations(null, new ArrayList<Object>(DecorationManager.getInstance().getFrames()));
        assertEquals(DecorationManager.getInstance().getFrames().size(), ((ViewGroup) list.getChildAt(0)).getChildCount());
    }

    /** Job 11: an effects pack downloads when opened; its free effect applies. */
    @Test
    public void effectPackDownloadsAndApplies() throws Exception {
        MainActivity activity = Flow.start();
        Flow.pickFromGallery(activity, Flow.photo(activity, 300, 300));
        DecoratableView image = Flow.crop(activity);
        EffectPhotoFragment effects = Flow.toEffects(activity);
        effects.getView().findViewById(R.id.effects).performClick();
        Flow.tapPreview(effects, "Bokeh");
        Bitmap plain = Flow.render(image);

        apply(effects, image, "1", plain);
        EffectPack bokeh = null;
        for (Object effect : DecorationManager.getInstance().getEffects()) {
            if (effect instanceof EffectPack) {
                bokeh = (EffectPack) effect;
            }
        }
        assertTrue(DecorationManager.getInstance().hasDecorationsPackDownloaded(activity, bokeh));
        assertFalse(bokeh.getDecorations().get(1).isFree());
    }
}
