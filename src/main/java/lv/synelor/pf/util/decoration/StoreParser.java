/*
 * Turns raw store records, each a map of field name to value, into MaskPack objects, using a list
 * of translation records to choose each pack's display name. For each record it reads the fixed
 * fields, builds an optional three-size cover image and creates count numbered masks. A record
 * with a missing or wrongly typed required field throws inside the loop and is dropped, so the
 * result can be shorter than the input.
 */
package lv.synelor.pf.util.decoration;

import android.net.Uri;
import android.text.TextUtils;

import com.parse.ParseObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import lv.synelor.pf.model.decoration.Mask;
import lv.synelor.pf.model.decoration.MaskPack;
import lv.synelor.pf.model.decoration.MultiImage;

public class StoreParser {

    /**
     * The result keeps the input order of the records that parse; an empty spacks list gives an
     * empty list.
     */
    public static ArrayList<MaskPack> parseMaskPacks(List<Map<String, Object>> spacks, List<ParseObject> stranslations) {
        final ArrayList<MaskPack> result = new ArrayList<MaskPack>(spacks.size());
        for (Map<String, Object> spack : spacks) {
            try {
                String id = (String)spack.get("id");
                String packId = (String)spack.get("packId");
                // Unboxing throws if count is absent, which skips the pack; the optional flags
                // below are checked with containsKey first and default to false.
                int count = (Integer)spack.get("count");
                Uri url = Uri.parse((String)spack.get("android_url"));
                String marketId = (String)spack.get("android_market_id");
                final boolean showAd;
                if (spack.containsKey("showAd")) {
                    showAd = (Boolean)spack.get("showAd");
                } else {
                    showAd = false;
                }
                final boolean shareToDownload;
                if (spack.containsKey("shareToDownload")) {
                    shareToDownload = (Boolean)spack.get("shareToDownload");
                } else {
                    shareToDownload = false;
                }
                MultiImage image = null;
                // Each size URL goes through getImage, so a missing or empty size becomes null
                // rather than a parsed empty Uri.
                Map<String, String> simage = (Map<String, String>)spack.get("cover");
                if (simage != null) {
                    image = new MultiImage(packId,
                            getImage(simage.get("url_small")),
                            getImage(simage.get("url_medium")),
                            getImage(simage.get("url_big")));
                }
                ArrayList<Mask> masks = new ArrayList<Mask>();
                // Masks are numbered from 1 to count inclusive: count 3 gives masks 1, 2 and 3,
                // and a zero or negative count gives none.
                for (int i = 1; i <= count; i++) {
                    Mask mask = new Mask(packId, i, null, false);
                    masks.add(mask);
                }
                // translate
                String name = packId;
                // Matches the key "pack_" plus packId, so packId "animals" looks for
                // "pack_animals"; the last match wins, and with no match the packId itself is the
                // name.
                for (ParseObject pobj : stranslations) {
                    if (pobj.getString("key").equals("pack_" + packId)) {
                        name = pobj.getString("value");
                    }
                }
                MaskPack pack = new MaskPack(id, packId, name, count, image, url, masks, false, marketId, shareToDownload, showAd);
                result.add(pack);
            } catch (Exception e) {
                // bad format, skip this pack and go on with the rest
            }
        }
        return result;
    }

    /**
     * Null or empty input gives null; anything else is parsed as is.
     */
    private static Uri getImage(String url) {
        return TextUtils.isEmpty(url) ? null : Uri.parse(url);
    }
}
