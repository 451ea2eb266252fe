/*
 * Adds one mask pack taken from the request extras through ProviderHelper and reports the outcome
 * with a local broadcast. The nested Contract keeps the bundle keys in one place, so senders and
 * receivers read and write the same extras. Each call sends one result: the success action carries
 * the added pack, the failed action carries none, and both carry the original request extras.
 */
package lv.synelor.pf.service;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import lv.synelor.pf.model.decoration.MaskPack;
import lv.synelor.pf.provider.ProviderHelper;

public class AddLocalPackHandler extends IntentHandler {

    public static final String RESULT_ACTION_SUCCESS =
            "lv.synelor.pf.handler.local.pack.add.success";

    public static final String RESULT_ACTION_FAILED =
            "lv.synelor.pf.handler.local.pack.add.failed";

    public static final String KEY_REQUEST =
            "lv.synelor.pf.handler.local.packs.add.request";

    public static final String KEY_MASK_PACK =
            "lv.synelor.pf.handler.local.packs.add.maskpack";

    private static final String LOGTAG =
            AddLocalPackHandler.class.getSimpleName();

    public AddLocalPackHandler(Context context) {
        super(context);
    }

    @Override
    public void handle(Intent intent) {
        Intent result = new Intent();
        Bundle data = new Bundle();
        // Any exception thrown here, including one from the provider, turns the result into the
        // failed action, and the pack is attached only after the add has returned.
        try {
            MaskPack pack = Contract.getMaskPack(intent.getExtras());
            //add
            ProviderHelper.add(getContext(), pack);
            //compose result
            result.setAction(RESULT_ACTION_SUCCESS);
            Contract.setMaskPack(data, pack);
        } catch (Exception exc) {
            Log.e(LOGTAG, "Unable to add pack", exc);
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

        public static void setMaskPack(Bundle dest, MaskPack pack) {
            dest.putParcelable(KEY_MASK_PACK, pack);
        }

        public static MaskPack getMaskPack(Bundle dest) {
            return dest.getParcelable(KEY_MASK_PACK);
        }

        public static Bundle getRequest(Bundle dest) {
            return dest == null ? null : dest.getBundle(KEY_REQUEST);
        }

    }
}
