/*
 * Lists the locally available mask packs and broadcasts them. The result starts with a built-in
 * default pack that is built in code, followed by whatever ProviderHelper.list returns, in that
 * order. Nothing is read from the request extras; they are only echoed back so the receiver can
 * match the response. A failure anywhere drops the whole list and sends the failed action instead.
 */
package lv.synelor.pf.service;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;

import lv.synelor.pf.R;
import lv.synelor.pf.model.decoration.Mask;
import lv.synelor.pf.model.decoration.MaskPack;
import lv.synelor.pf.provider.ProviderHelper;

public class GetLocalPacksHandler extends IntentHandler {

    public static final String RESULT_ACTION_SUCCESS =
            "lv.synelor.pf.handler.local.packs.get.success";

    public static final String RESULT_ACTION_FAILED =
            "lv.synelor.pf.handler.local.packs.get.failed";

    public static final String KEY_REQUEST =
            "lv.synelor.pf.handler.local.packs.get.request";

    public static final String KEY_MASK_PACKS =
            "lv.synelor.pf.handler.local.packs.get.maskpacks";

    private static final String LOGTAG =
            GetRemoteMasksHandler.class.getSimpleName();

    public GetLocalPacksHandler(Context context) {
        super(context);
    }

    @Override
    public void handle(Intent intent) {
        Intent result = new Intent();
        Bundle data = new Bundle();
        try {
            ArrayList<MaskPack> packs = new ArrayList<>();
            // Adding the default pack first keeps it at index 0, ahead of every stored pack.
            packs.add(getDefaultMaskPack());
            // A null list from the provider makes addAll throw, which lands in the catch and
            // yields the failed action.
            packs.addAll(ProviderHelper.list(getContext()));
            //compose result
            result.setAction(RESULT_ACTION_SUCCESS);
            Contract.setMaskPacks(data, packs);
        } catch (Exception exc) {
            Log.e(LOGTAG, "Unable to get store", exc);
            //compose result
            result.setAction(RESULT_ACTION_FAILED);
        }
        //return request data in all cases
        Contract.setRequest(data, intent.getExtras());
        result.putExtras(data);
        sendLocalBroadcast(result);
    }

    /**
     * Builds the built-in pack with masks numbered 1 to 16 inclusive, carrying its pack id "0". Its
     * display name comes from the app_name string resource, so it follows the device locale.
     */
    private MaskPack getDefaultMaskPack() {
        ArrayList<Mask> masks = new ArrayList<Mask>();
        for (int i = 1; i <= 16; i++) {
            Mask mask = new Mask("0", i, null, false);
            masks.add(mask);
        }
        return new MaskPack(
                "default",
                "0",
                getContext().getResources().getString(R.string.app_name),
                16,
                null,
                null,
                masks,
                true,
                null,
                false,
                false);
    }

    public static final class Contract {

        public static void setRequest(Bundle dest, Bundle request) {
            dest.putBundle(KEY_REQUEST, request);
        }

        public static void setMaskPacks(Bundle dest, ArrayList<MaskPack> packs) {
            dest.putParcelableArrayList(KEY_MASK_PACKS, packs);
        }

        /**
         * Receivers read the list with this; it returns null for a failure result, because only
         * the success path sets KEY_MASK_PACKS.
         */
        public static ArrayList<MaskPack> getMaskPacks(Bundle dest) {
            return dest.getParcelableArrayList(KEY_MASK_PACKS);
        }

        /**
         * Accepts null so a receiver can pass the getExtras() of any broadcast directly.
         */
        public static Bundle getRequest(Bundle dest) {
            return dest == null ? null : dest.getBundle(KEY_REQUEST);
        }

    }
}
