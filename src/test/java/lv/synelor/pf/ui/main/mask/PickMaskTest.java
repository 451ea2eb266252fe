/*
 * Checks the mask picker's two tabs: the store tab filled from the stub server's pack list, the
 * "my" tab filled with the built-in pack, and both filled again after their views are rebuilt.
 * storeNames sends the remote-masks request straight to its handler and collects pack names from
 * the success broadcast, which lets the store test show the cached list and its refetch in another
 * language. Tests change the default locale or stop the stub servers, and tearDown undoes both so
 * that later tests start from the same state.
 */
package lv.synelor.pf.ui.main.mask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import lv.synelor.pf.R;
import lv.synelor.pf.Views;
import lv.synelor.pf.Wait;
import lv.synelor.pf.model.decoration.MaskPack;
import lv.synelor.pf.service.GetRemoteMasksHandler;
import lv.synelor.pf.service.HandlerService;
import lv.synelor.pf.service.Services;
import lv.synelor.pf.ui.main.Flow;
import lv.synelor.pf.ui.main.MainActivity;
import lv.synelor.pf.ui.main.mask.maskpackslist.LocalMaskPacksFragment;
import lv.synelor.pf.ui.main.mask.maskpackslist.RemoteMaskPacksFragment;
import stubs.server.StubServers;

@RunWith(RobolectricTestRunner.class)
public class PickMaskTest {

    /**
     * JUnit makes a new instance for each test, so this holds the default locale as it was before
     * that test ran.
     */
    private final Locale mLocale = Locale.getDefault();

    @After
    public void tearDown() throws Exception {
        Locale.setDefault(mLocale);
        // Calls StubServers.start after every test, so a test that called StubServers.stop does
        // not leave the next one without servers.
        StubServers.start();
    }

    /** Job 5: the store tab lists the packs getStore answers; "my" tab the built-in pack. */
    @Test
    public void storeAndMyTabsListPacks() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        PickMaskFragment picker = Flow.openPicker(activity);

        RemoteMaskPacksFragment store = Flow.page(picker, RemoteMaskPacksFragment.class);
        Wait.until("store list", () -> Views.texts(store.getView()).contains("Hats"));
        // The store tab must list exactly these three pack names, in this order.
        assertEquals(List.of("Animals", "Party", "Hats"), Views.texts(store.getView()));
        LocalMaskPacksFragment mine = Flow.page(picker, LocalMaskPacksFragment.class);
        Wait.until("my list", () -> !Views.texts(mine.getView()).isEmpty());
        // The "my" tab lists only the built-in pack, which is shown under the app's name.
        assertEquals(List.of(activity.getString(R.string.app_name)), Views.texts(mine.getView()));
    }

    /** Both tabs show their packs again when their views are made anew. */
    @Test
    public void tabsRefilledWithNewViews() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        PickMaskFragment picker = Flow.openPicker(activity);
        RemoteMaskPacksFragment store = Flow.page(picker, RemoteMaskPacksFragment.class);
        LocalMaskPacksFragment mine = Flow.page(picker, LocalMaskPacksFragment.class);
        Wait.until("lists", () -> Views.texts(store.getView()).contains("Hats") && !Views.texts(mine.getView()).isEmpty());

        // Detaching both tabs drops their views, and attaching them builds new ones; commitNow
        // applies each transaction before the next line runs.
        picker.getChildFragmentManager().beginTransaction().detach(store).detach(mine).commitNow();
        picker.getChildFragmentManager().beginTransaction().attach(store).attach(mine).commitNow();
        Wait.until("lists again", () -> Views.texts(store.getView()).contains("Hats") && !Views.texts(mine.getView()).isEmpty());
    }

    /**
     * Returns the pack names from the success broadcasts received while the started services run;
     * a failed request sends no success broadcast, so the list stays empty.
     */
    private List<String> storeNames(Application app) {
        List<String> names = new ArrayList<>();
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                for (MaskPack pack : GetRemoteMasksHandler.Contract.getMaskPacks(intent.getExtras())) {
                    names.add(pack.getName());
                }
            }
        };
        // Listens only for the success action; the receiver is removed again before the names are
        // returned.
        LocalBroadcastManager.getInstance(app).registerReceiver(receiver,
                new IntentFilter(GetRemoteMasksHandler.RESULT_ACTION_SUCCESS));
        HandlerService.sendRequestToHandler(app, GetRemoteMasksHandler.class);
        Services.runStarted(app);
        LocalBroadcastManager.getInstance(app).unregisterReceiver(receiver);
        return names;
    }

    /** The store names follow the device language once the 6-hour cache of the store is stale. */
    @Test
    public void storeNamedInDeviceLanguage() {
        Application app = RuntimeEnvironment.getApplication();
        // Runs services already started by the app before the locale is set, so they do not answer
        // this test's requests.
        Services.runStarted(app);
        Locale.setDefault(Locale.ENGLISH);
        assertEquals(List.of("Animals", "Party", "Hats"), storeNames(app));

        Locale.setDefault(new Locale("ru"));
        // With the cache still fresh the names stay in English, although the locale is now
        // Russian.
        assertEquals("cached store", List.of("Animals", "Party", "Hats"), storeNames(app));
        // Marks the cache as filled 7 hours ago, past the 6-hour limit, so the next request
        // fetches the names again in Russian.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putLong("packs_cached", System.currentTimeMillis() - 7 * 3600 * 1000L).commit();
        assertEquals(List.of("Животные", "Вечеринка", "Шляпы"), storeNames(app));
    }

    /** Without the server the store tab shows the error with its retry. */
    @Test
    public void failedStoreShowsError() {
        // Servers are stopped before the activity is built, so the first store request already
        // fails.
        StubServers.stop();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        PickMaskFragment picker = Flow.openPicker(activity);

        RemoteMaskPacksFragment store = Flow.page(picker, RemoteMaskPacksFragment.class);
        Wait.until("error", () -> Views.texts(store.getView()).contains(activity.getString(R.string.error_getting_remote)));
        // The retry button must be visible together with the error text.
        assertTrue(store.getView().findViewById(R.id.retry).isShown());
    }
}
