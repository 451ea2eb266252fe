/*
 * Removes one mask pack named in the request extras through ProviderHelper.remove and broadcasts
 * the outcome locally. The success action returns the pack that was passed in, and the failed
 * action carries nothing beyond the request extras, which every result carries. Contract defines
 * the extras keys both sides use.
 */
package lv.synelor.pf.service;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import lv.synelor.pf.model.decoration.MaskPack;
import lv.synelor.pf.provider.ProviderHelper;

public class DeleteLocalPackHandler extends IntentHandler {

    public static final String RESULT_ACTION_SUCCESS =
            "lv.synelor.pf.handler.local.packs.delete.success";

    public static final String RESULT_ACTION_FAILED =
            "lv.synelor.pf.handler.local.packs.delete.failed";

    public static final String KEY_REQUEST =
            "lv.synelor.pf.handler.local.packs.delete.request";

    public static final String KEY_MASK_PACK =
            "lv.synelor.pf.handler.local.packs.delete.maskpack";

    private static final String LOGTAG =
            DeleteLocalPackHandler.class.getSimpleName();

    public DeleteLocalPackHandler(Context context) {
        super(context);
    }

    @Override
    public void handle(Intent intent) {
        Intent result = new Intent();
        Bundle data = new Bundle();
        // Any exception from reading the extras or from the removal is logged and mapped to the
        // failed action, so the caller gets exactly one broadcast per request.
        try {
	        MaskPack pack = Contract.getMaskPack(intent.getExtras());
	        //delete
	        ProviderHelper.remove(getContext(), pack);
	        //compose result
	        result.setAction(RESULT_ACTION_SUCCESS);
            Contract.setMaskPack(data, pack);
	    } catch (Exception exc) {
	        Log.e(LOGTAG, "Unable to delete pack", exc);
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

        /**
         * Returns null when the bundle holds no pack under KEY_MASK_PACK; unlike getRequest it
         * does not accept a null bundle.
         */
        public static MaskPack getMaskPack(Bundle dest) {
            return dest.getParcelable(KEY_MASK_PACK);
        }

        public static Bundle getRequest(Bundle dest) {
            return dest == null ? null : dest.getBundle(KEY_REQUEST);
        }

    }
}
