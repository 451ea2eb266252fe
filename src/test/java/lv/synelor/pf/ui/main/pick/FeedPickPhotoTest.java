/*
 * Checks the fragment that lists a server feed of photos: its grid thumbnails, the pager opened
 * from a tile, the gallery route to cropping, and its behaviour when the activity is recreated.
 * Images are compared by the pixel at (5, 5) of what the view shows against the same pixel of the
 * file the stub server serves. The tests need the stub servers running; the error test stops them
 * and starts them again in a finally block so that later tests find them up.
 */
package lv.synelor.pf.ui.main.pick;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.GridView;
import android.widget.ImageView;

import com.parse.ParseReset;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import lv.synelor.pf.R;
import lv.synelor.pf.Views;
import lv.synelor.pf.Wait;
import lv.synelor.pf.ui.main.Flow;
import lv.synelor.pf.ui.main.MainActivity;
import lv.synelor.pf.ui.photolayer.PhotoLayerActivity;
import stubs.server.StubServers;

@RunWith(RobolectricTestRunner.class)
public class FeedPickPhotoTest {

    /**
     * Reads the pixel at (5, 5); the view must hold a BitmapDrawable, which the callers wait for
     * first.
     */
    private static int cornerPixel(ImageView view) {
        return ((BitmapDrawable) view.getDrawable()).getBitmap().getPixel(5, 5);
    }

    /**
     * A ViewPager keeps neighbouring pages as children too, so the shown page is the child whose
     * left edge equals the pager's scroll offset; if no child matches, the method throws.
     */
    private static ImageView shownPage(ViewPager pager) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                return (ImageView) pager.getChildAt(i);
            }
        }
        throw new AssertionError("No page shown");
    }

    /** The same pixel of the photo as the server holds it. */
    private static int servedPixel(String name) {
        // Decodes the file from the stub server's data folder, using a path relative to the
        // directory the tests run in.
        return BitmapFactory.decodeFile("stubs/data/files/photo/" + name).getPixel(5, 5);
    }

    /** Job 23: the feed's posts fill the grid with their thumbnails; a tile opens the pager there, and
     * the gallery opens the crop screen. */
    @Test
    public void feedGridOpensPhotoLayer() throws Exception {
        MainActivity activity = Flow.start();
        FeedPickPhotoFragment feed = FeedPickPhotoFragment.createInstance();
        // commitNow attaches the fragment at once, so its view exists on the next line.
        activity.getSupportFragmentManager().beginTransaction().add(R.id.top_container, feed).commitNow();

        GridView grid = (GridView) feed.getView().findViewById(R.id.grid);
        // Thumbnails load asynchronously, so the wait needs three tiles with the first and last
        // showing a bitmap before any pixels are compared.
        Wait.until("thumbnails", () -> grid.getChildCount() == 3
                && ((ImageView) grid.getChildAt(0)).getDrawable() instanceof BitmapDrawable
                && ((ImageView) grid.getChildAt(2)).getDrawable() instanceof BitmapDrawable);
        assertEquals(servedPixel("1_thumb.png"), cornerPixel((ImageView) grid.getChildAt(0)));
        assertEquals(servedPixel("3_thumb.png"), cornerPixel((ImageView) grid.getChildAt(2)));

        // Clicking the middle tile at position 1 must start the photo layer activity; the intent
        // is kept so that activity can be built later.
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(PhotoLayerActivity.class.getName(), intent.getComponent().getClassName());

        feed.getView().findViewById(R.id.gallery).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // Answers the gallery pick with a 200 by 200 photo, as the system picker would, and this
        // must lead to the crop screen.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Flow.photo(activity, 200, 200)));
        Flow.waitForCropReady(activity);

        // Builds the photo layer from the captured intent; it must hold all three posts, open on
        // the tapped one, and show the full-size 2.png.
        PhotoLayerActivity layer = Robolectric.buildActivity(PhotoLayerActivity.class, intent).setup().visible().get();
        ViewPager pager = (ViewPager) layer.findViewById(R.id.pager);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        Wait.until("photo", () -> shownPage(pager).getDrawable() instanceof BitmapDrawable);
        assertEquals(servedPixel("2.png"), cornerPixel(shownPage(pager)));
    }

    /** Without the server the feed shows its error, and again after a turn of the device. */
    @Test
    public void feedErrorAfterRecreation() throws Exception {
        StubServers.stop();
        // Shortens the retry delay so the failing load gives up quickly.
        ParseReset.setRetryDelay(10);
        try {
            ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup().visible();
            FeedPickPhotoFragment feed = FeedPickPhotoFragment.createInstance();
            controller.get().getSupportFragmentManager().beginTransaction().add(R.id.top_container, feed).commitNow();
            String error = controller.get().getString(R.string.error_getting_photos);
            long start = System.currentTimeMillis();
            Wait.until("error", () -> Views.texts(feed.getView()).contains(error));
            // The time one failing load took, used to size the wait after recreation.
            long failing = System.currentTimeMillis() - start;

            // The fragment found after this is the one restored with the new activity, not the
            // instance added above.
            controller.recreate();
            // The kept failure comes first, then the new load fails as long.
            long settled = System.currentTimeMillis() + 2 * failing + 1000;
            // If the first failure took 400 ms, settled lies 1,800 ms ahead; the error is checked
            // only then, so a load still under way can't hide it.
            Wait.until("failed again", () -> System.currentTimeMillis() > settled);
            Fragment again = controller.get().getSupportFragmentManager().findFragmentById(R.id.top_container);
            assertTrue(Views.texts(again.getView()).contains(error));
        } finally {
            // Restarts the servers even when an assertion fails, because the other tests need
            // them.
            StubServers.start();
        }
    }

    /** After a turn of the device the feed shows each post once. */
    @Test
    public void feedOnceAfterRecreation() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup().visible();
        FeedPickPhotoFragment feed = FeedPickPhotoFragment.createInstance();
        controller.get().getSupportFragmentManager().beginTransaction().add(R.id.top_container, feed).commitNow();
        // Waits for the three posts before recreating, so the restored fragment has already had
        // its data.
        Wait.until("posts", () -> ((GridView) feed.getView().findViewById(R.id.grid)).getCount() == 3);

        controller.recreate();
        FeedPickPhotoFragment again = (FeedPickPhotoFragment) controller.get().getSupportFragmentManager()
                .findFragmentById(R.id.top_container);
        // A fixed two-second wait lets any second load finish; if posts were added again, the
        // count would be above three.
        long settled = System.currentTimeMillis() + 2000;
        Wait.until("feed loaded again", () -> System.currentTimeMillis() > settled);
        assertEquals(3, ((GridView) again.getView().findViewById(R.id.grid)).getCount());
    }
}
