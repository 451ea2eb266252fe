/*
 * Adds a list of mask packs from the request extras, one ProviderHelper.add call per pack in list
 * order, and reports the outcome with a single local broadcast. On success the same list is sent
 * back; on failure only the request extras are. Contract holds the bundle keys shared with senders
 * and receivers.
 */
package lv.synelor.pf.service;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;

import lv.synelor.pf.model.decoration.MaskPack;
import lv.synelor.pf.provider.ProviderHelper;

public class AddLocalPacksBatchHandler extends IntentHandler {

    public static final String RESULT_ACTION_SUCCESS =
            "lv.synelor.pf.handler.local.packs.batch.add.success";

    public static final String RESULT_ACTION_FAILED =
            "lv.synelor.pf.handler.local.packs.batch.failed";

    public static final String KEY_REQUEST =
            "lv.synelor.pf.handler.local.packs.batch.add.request";

    public static final String KEY_MASK_PACKS =
            "lv.synelor.pf.handler.local.packs.batch.add.maskpacks";

    private static final String LOGTAG =
            AddLocalPacksBatchHandler.class.getSimpleName();

    public AddLocalPacksBatchHandler(Context context) {
        super(context);
    }

    @Override
    public void handle(Intent intent) {
        Intent result = new Intent();
        Bundle data = new Bundle();
        try {
            // A missing list makes the for-each throw and ends in the failed action, while an
            // empty list adds nothing and still reports success with an empty list.
            ArrayList<MaskPack> packs = Contract.getMaskPacks(intent.getExtras());
            //add
            for (MaskPack pack : packs) {
                ProviderHelper.add(getContext(), pack);
            }

            //compose result
            result.setAction(RESULT_ACTION_SUCCESS);
            Contract.setMaskPacks(data, packs);
        } catch (Exception exc) {
            Log.e(LOGTAG, "Unable to add packs batch", exc);
            //compose result
            result.setAction(RESULT_ACTION_FAILED);
        }
        //return request data in all cases
        Contract.setRequest(data, intent.getExtras());
        result.putExtras(data);
        sendLocalBroadcast(result);
    }

    public static final class Contract {

        public static void setRequest(Bundle dest, Bundle request) {
            dest.putBundle(KEY_REQUEST, request);
        }

        public static void setMaskPacks(Bundle dest, ArrayList<MaskPack> packs) {
            dest.putParcelableArrayList(KEY_MASK_PACKS, packs);
        }

        public static ArrayList<MaskPack> getMaskPacks(Bundle dest) {
            return dest.getParcelableArrayList(KEY_MASK_PACKS);
        }

        public static Bundle getRequest(Bundle dest) {
            return dest == null ? null : dest.getBundle(KEY_REQUEST);
        }

    }
}
