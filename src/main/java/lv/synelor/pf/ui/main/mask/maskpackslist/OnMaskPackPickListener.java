/*
 * Callback through which the pack-list fragments hand a picked pack to their parent.
 */
package lv.synelor.pf.ui.main.mask.maskpackslist;

import lv.synelor.pf.model.decoration.MaskPack;

public interface OnMaskPackPickListener {
    void onMaskPackPicked(MaskPack pack);
}
