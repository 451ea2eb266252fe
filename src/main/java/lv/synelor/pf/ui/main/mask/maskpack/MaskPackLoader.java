/*
 * Checks in the background whether one mask pack is usable and downloads it if not. It returns
 * true when the pack is recorded as downloaded and its files exist, or when a download completes
 * without an IOException.
 */
package lv.synelor.pf.ui.main.mask.maskpack;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import java.io.IOException;

import lv.synelor.pf.model.decoration.MaskPack;
import lv.synelor.pf.util.decoration.DecorationManager;
import lv.synelor.tools.util.Logger;

public class MaskPackLoader extends AsyncTaskLoader<Boolean> {
    private static final String LOGTAG = Logger.makeLogTag(MaskPackLoader.class);

    private final MaskPack mMaskPack;

    public MaskPackLoader(Context context, MaskPack maskPack) {
        super(context);
        mMaskPack = maskPack;
    }

    @Override
    public Boolean loadInBackground() {
        boolean result = DecorationManager.getInstance()
                .hasDecorationsPackDownloaded(getContext(), mMaskPack);
        // Files are checked only for packs already recorded as downloaded; missing files cause a
        // fresh download.
        result = result ?
                DecorationManager.getInstance().hasPackFiles(getContext(), mMaskPack) : result;
        if (!result) {
            // download
            try {
                DecorationManager.getInstance().downloadDecorationPack(getContext(), mMaskPack);
                result = true;
            } catch (IOException exc) {
                Logger.e(LOGTAG, "Unable to download mask pack with index " + mMaskPack.getPackId(), exc);
            }
        }
        return result;
    }
}
