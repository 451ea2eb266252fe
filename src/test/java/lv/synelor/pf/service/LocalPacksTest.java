/*
 * Tests the handlers that list, add, batch-add and delete local mask packs through HandlerService.
 * Each request is started as a service, then run on the test thread by Services.runStarted. Its
 * result broadcast is caught by the receiver that setUp registers on LocalBroadcastManager for
 * each result action. request() expects exactly one broadcast per request. Every list also holds a
 * pack "0" that is there before any add, and the app's decorations cache is checked to follow adds
 * and deletes.
 */
package lv.synelor.pf.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import lv.synelor.pf.app.App;
import lv.synelor.pf.model.decoration.Mask;
import lv.synelor.pf.model.decoration.MaskPack;
import lv.synelor.pf.model.decoration.MultiImage;

@RunWith(RobolectricTestRunner.class)
public class LocalPacksTest {

    /**
     * mApp is the test's application, and mResults holds the result intents that the receiver
     * catches, in arrival order.
     */
    private Application mApp;
    private final List<Intent> mResults = new ArrayList<>();

    @Before
    public void setUp() {
        mApp = RuntimeEnvironment.getApplication();
        // Drains the service requests the app started on its own before the receiver exists, so
        // their broadcasts never land in mResults.
        Services.runStarted(mApp);
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                mResults.add(intent);
            }
        };
        // One receiver serves all five result actions; broadcasts with any other action are not
        // caught.
        for (String action : new String[]{GetLocalPacksHandler.RESULT_ACTION_SUCCESS,
                AddLocalPackHandler.RESULT_ACTION_SUCCESS, AddLocalPackHandler.RESULT_ACTION_FAILED,
                DeleteLocalPackHandler.RESULT_ACTION_SUCCESS, AddLocalPacksBatchHandler.RESULT_ACTION_SUCCESS}) {
            LocalBroadcastManager.getInstance(mApp).registerReceiver(receiver, new IntentFilter(action));
        }
    }

    /**
     * Builds a pack with count masks numbered 1 to count and image and archive URIs on localhost;
     * for example, pack("p1", 3) has masks 1, 2 and 3.
     */
    public static MaskPack pack(String packId, int count) {
        ArrayList<Mask> masks = new ArrayList<>();
        for (int i = 1; i <= count; i++) {
            masks.add(new Mask(packId, i, null, false));
        }
        return new MaskPack(packId, packId, "Pack " + packId, count,
                new MultiImage(packId + "_image", Uri.parse("http://localhost/" + packId + ".png"), null, null),
                Uri.parse("http://localhost/" + packId + ".zip"), masks, false, null, false, false);
    }

    /**
     * Clears earlier results, starts the request and runs it to the end. A handler that sends no
     * broadcast, or two, fails the size check here.
     */
    private Intent request(Class<? extends IntentHandler> handler, Bundle data) {
        mResults.clear();
        HandlerService.sendRequestToHandler(mApp, handler, data);
        Services.runStarted(mApp);
        assertEquals(1, mResults.size());
        return mResults.get(0);
    }

    /**
     * Lists the ids of the stored packs in the order the handler returns them.
     */
    private List<String> listLocalPackIds() {
        Intent result = request(GetLocalPacksHandler.class, null);
        List<String> ids = new ArrayList<>();
        for (MaskPack pack : GetLocalPacksHandler.Contract.getMaskPacks(result.getExtras())) {
            ids.add(pack.getPackId());
        }
        return ids;
    }

    /** Job 7: add stores the pack in the provider; the list and the app's cache have it. */
    @Test
    public void addedPackIsListed() {
        Bundle data = new Bundle();
        AddLocalPackHandler.Contract.setMaskPack(data, pack("p1", 3));
        Intent added = request(AddLocalPackHandler.class, data);
        assertEquals(AddLocalPackHandler.RESULT_ACTION_SUCCESS, added.getAction());

        // The stored "0" comes first, then the pack just added.
        assertEquals(List.of("0", "p1"), listLocalPackIds());
        // An add also puts the pack in the app's decorations cache, with all 3 masks.
        MaskPack cached = App.get(mApp).getDecorationsCache().getLocalMaskPack("p1");
        assertNotNull(cached);
        assertEquals(3, cached.getDecorations().size());
    }

    @Test
    public void deleteAndBatchAdd() {
        ArrayList<MaskPack> packs = new ArrayList<>(List.of(pack("b1", 2), pack("b2", 4)));
        Bundle batch = new Bundle();
        AddLocalPacksBatchHandler.Contract.setMaskPacks(batch, packs);
        assertEquals(AddLocalPacksBatchHandler.RESULT_ACTION_SUCCESS,
                request(AddLocalPacksBatchHandler.class, batch).getAction());
        assertEquals(List.of("0", "b1", "b2"), listLocalPackIds());

        Bundle delete = new Bundle();
        // Delete is given a newly built pack with b1's values, not the instance that was stored.
        DeleteLocalPackHandler.Contract.setMaskPack(delete, pack("b1", 2));
        assertEquals(DeleteLocalPackHandler.RESULT_ACTION_SUCCESS,
                request(DeleteLocalPackHandler.class, delete).getAction());
        assertEquals(List.of("0", "b2"), listLocalPackIds());
        // Deleting removes b1 from the cache as well, while b2 stays.
        assertNull(App.get(mApp).getDecorationsCache().getLocalMaskPack("b1"));
        assertNotNull(App.get(mApp).getDecorationsCache().getLocalMaskPack("b2"));
    }

    /** A request without a pack, or a pack already stored, ends in the failed broadcast. */
    @Test
    public void badRequestsFail() {
        // A null bundle carries no pack, so the add fails.
        assertEquals(AddLocalPackHandler.RESULT_ACTION_FAILED, request(AddLocalPackHandler.class, null).getAction());

        Bundle data = new Bundle();
        AddLocalPackHandler.Contract.setMaskPack(data, pack("p2", 1));
        // The first add of p2 succeeds; the second with the same data fails, and the list still
        // holds p2 only once.
        request(AddLocalPackHandler.class, data);
        assertEquals(AddLocalPackHandler.RESULT_ACTION_FAILED, request(AddLocalPackHandler.class, data).getAction());
        assertEquals(List.of("0", "p2"), listLocalPackIds());
    }
}
