/*
 * Holds in-memory lists of remote and local mask packs, filled and updated only by local
 * broadcasts from the handler service. The constructor registers one receiver for five success
 * actions and then asks for both lists, so both lists stay empty until the replies arrive. After
 * that, add, batch-add and delete replies change the local list in place. The two lookups scan
 * their list in order and return the first pack whose id matches.
 */
package lv.synelor.pf.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import java.util.ArrayList;

import lv.synelor.pf.model.decoration.MaskPack;
import lv.synelor.pf.service.AddLocalPackHandler;
import lv.synelor.pf.service.AddLocalPacksBatchHandler;
import lv.synelor.pf.service.DeleteLocalPackHandler;
import lv.synelor.pf.service.GetLocalPacksHandler;
import lv.synelor.pf.service.GetRemoteMasksHandler;
import lv.synelor.pf.service.HandlerService;

public class DecorationsCache {

	/**
	 * Replaced as a whole on each remote get reply; it is never appended to.
	 */
	private ArrayList<MaskPack> mRemoteMaskPacks = new ArrayList<>();
	private ArrayList<MaskPack> mLocalMaskPacks = new ArrayList<>();

	private Context mContext;

	private BroadcastReceiver mLocalIntentReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			DecorationsCache.this.onLocalIntent(intent);
		}
	};

	/**
	 * Receivers are registered before the two requests go out, so the replies already have a
	 * listener.
	 */
	public DecorationsCache(Context context) {
		/* Use application context. */
		mContext = context.getApplicationContext();

		/* Register for broadcasts. */
		registerForBroadcasts(
				"lv.synelor.pf.handler.remote.packs.get.success",
				"lv.synelor.pf.handler.local.packs.get.success",
				"lv.synelor.pf.handler.local.packs.batch.add.success",
				"lv.synelor.pf.handler.local.pack.add.success",
				"lv.synelor.pf.handler.local.packs.delete.success"
		);

		/* Send requests. */
		HandlerService.sendRequestToHandler(mContext, GetRemoteMasksHandler.class);
		HandlerService.sendRequestToHandler(mContext, GetLocalPacksHandler.class);
	}

	protected void registerForBroadcasts(String... actions) {
		for (String action : actions) {
			// Each action gets its own IntentFilter on the same receiver; the actions differ, so a
			// broadcast matches one filter and is handled once.
			LocalBroadcastManager.getInstance(mContext).registerReceiver(mLocalIntentReceiver, new IntentFilter(action));
		}
	}

	protected void onLocalIntent(Intent intent) {
		// Actions without a case are ignored. A null action would throw here, but only the five
		// registered actions are delivered.
		switch (intent.getAction()) {
			case "lv.synelor.pf.handler.remote.packs.get.success": {
				mRemoteMaskPacks.clear();
				mRemoteMaskPacks.addAll(GetRemoteMasksHandler.Contract.getMaskPacks(intent.getExtras()));
				break;
			}
			case "lv.synelor.pf.handler.local.packs.get.success": {
				mLocalMaskPacks.clear();
				mLocalMaskPacks.addAll(GetLocalPacksHandler.Contract.getMaskPacks(intent.getExtras()));
				break;
			}
			case "lv.synelor.pf.handler.local.pack.add.success": {
				// Appends with no duplicate check, so a pack added twice appears twice.
				mLocalMaskPacks.add(AddLocalPackHandler.Contract.getMaskPack(intent.getExtras()));
				break;
			}
			case "lv.synelor.pf.handler.local.packs.delete.success":{
				// Removes the first element equal to the received pack under MaskPack.equals; if
				// none matches, the list is left as it was.
				mLocalMaskPacks.remove(DeleteLocalPackHandler.Contract.getMaskPack(intent.getExtras()));
				break;
			}
			case "lv.synelor.pf.handler.local.packs.batch.add.success": {
				// Batch results go after the packs already held, in the order the handler supplied
				// them.
				mLocalMaskPacks.addAll(AddLocalPacksBatchHandler.Contract.getMaskPacks(intent.getExtras()));
				break;
			}
		}
	}

	/**
	 * Remote and local packs both match on getPackId. Returns the first match. A null pid matches
	 * a pack whose pack id is null.
	 */
	public MaskPack getRemoteMaskPack(String pid) {
		for (MaskPack pack : mRemoteMaskPacks) {
			if (TextUtils.equals(pack.getPackId(), pid)) {
				return pack;
			}
		}

		return null;
	}

	public MaskPack getLocalMaskPack(String pid) {
		// Same matching rule as getRemoteMaskPack, but only the local list is searched.
		for (MaskPack pack : mLocalMaskPacks) {
			if (TextUtils.equals(pack.getPackId(), pid)) {
				return pack;
			}
		}

		return null;
	}
}
