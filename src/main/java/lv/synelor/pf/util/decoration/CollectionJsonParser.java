/*
 * Turns a decorations collection JSON object into model objects. The object is either passed in or
 * parsed from a UTF-8 stream. The extract methods each read their own array ("effects", "filters"
 * or "frames") from the shared root, so they can run in any order and more than once. Every item
 * gets the pack id the caller passes, except effect packs, which use their own id. An "effects"
 * entry of type "pack" becomes an EffectPack holding numbered effects; any other entry becomes a
 * single Effect.
 */
package lv.synelor.pf.util.decoration;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import lv.synelor.pf.R;
import lv.synelor.pf.model.decoration.Effect;
import lv.synelor.pf.model.decoration.EffectPack;
import lv.synelor.pf.model.decoration.Filter;
import lv.synelor.pf.model.decoration.Frame;
import lv.synelor.pf.model.decoration.MaskPack;
import lv.synelor.pf.model.decoration.MultiImage;
import lv.synelor.pf.ui.main.effect.GPUFilter;
import lv.synelor.tools.util.JsonObjectNullSafe;
import lv.synelor.tools.util.Logger;

public final class CollectionJsonParser {

    private static final String LOGTAG = Logger.makeLogTag(CollectionJsonParser.class);

    private JsonObject mCollectionJsonObject;

    public CollectionJsonParser(JsonObject collectionJson) {

        mCollectionJsonObject = collectionJson;
    }

    /**
     * Parse errors are logged and swallowed, leaving the root null, so a later extract call throws
     * NullPointerException. The stream is not closed here; the caller owns it.
     */
    public CollectionJsonParser(InputStream collectionStream) {

        final JsonParser parser = new JsonParser();
        try {

            mCollectionJsonObject = parser.parse(new InputStreamReader(collectionStream, "UTF-8"))
                                          .getAsJsonObject();
        } catch (Exception exc) {

            Logger.e(LOGTAG, "Unable to parse collctions JSON", exc);
        }
    }

    public final ArrayList<MaskPack> extractMaskPacks() {

        ArrayList<MaskPack> result = new ArrayList<MaskPack>();

        return result;
    }

    public final List<Object> extractEffects(Context context, String packId) {

        List<Object> result = new ArrayList<Object>();

        // getAsJsonArray returns null when "effects" is absent, so size() then throws.
        final JsonArray effectsJson = mCollectionJsonObject.getAsJsonArray("effects");

        for (int i = 0, size = effectsJson.size(); i < size; i++) {

            final JsonObjectNullSafe effectJson = new JsonObjectNullSafe(effectsJson.get(i).getAsJsonObject());

            // TextUtils.equals accepts a null type, so entries without "type" take the
            // single-effect branch.
            if (TextUtils.equals("pack", effectJson.getString("type"))) {

                final String pid = effectJson.getString("id");
                final String marketId = effectJson.getString("androidMarketId");
                final int count = effectJson.getInt("count");
                final int demo = effectJson.getInt("demo");

                final ArrayList<Effect> effects = new ArrayList<Effect>(count);

                // Effects are numbered from 1 to count and named by their number; the first "demo"
                // of them get true. For example, count 10 and demo 3 marks effects 1 to 3 true and
                // 4 to 10 false. All use the screen-blend filter.
                for (int j = 1; j <= count; j++) {

                    final Effect effect = new Effect(pid, j, String.valueOf(j), GPUFilter.SCREEN_BLEND_FILTER, j <= demo,
                                                     false);
                    effects.add(effect);
                }

                // The image id is the pack id plus "_image", e.g. "bokeh_image".
                final MultiImage image = new MultiImage(pid + "_image", Uri.parse(effectJson.getString("image")), null,
                                                        null);

                // The display name comes from resolveName, which is null for ids other than the
                // two it knows.
                final EffectPack pack = new EffectPack(pid, pid, resolveName(context, pid), count, image, Uri
                        .parse(effectJson.getString("url")), effects, false, marketId, false, false);

                result.add(pack);
            } else {

                // "filter" is an ordinal into GPUFilter.values(): 0 picks the first constant, and
                // a value out of range throws ArrayIndexOutOfBoundsException.
                final Effect effect = new Effect(packId, effectJson.getInt("idx"), effectJson.getString("name"),
                                                 GPUFilter.values()[effectJson.getInt("filter")], true, true);

                result.add(effect);
            }
        }

        return result;
    }

    /**
     * Only "bokeh" and "light_leaks" map to string resources; any other id yields null.
     */
    private String resolveName(Context context, String packId) {

        String result = null;

        switch (packId) {

            case "bokeh":

                result = context.getString(R.string.bokeh);
                break;

            case "light_leaks":

                result = context.getString(R.string.light_leaks);
                break;
        }

        return result;
    }

    /**
     * Builds one Filter per "filters" entry from its "idx" and "name", tagged with the caller's
     * pack id.
     */
    public final List<Filter> extractFilters(String packId) {

        List<Filter> result = new ArrayList<Filter>();

        final JsonArray filtersJson = mCollectionJsonObject.getAsJsonArray("filters");

        for (int i = 0, size = filtersJson.size(); i < size; i++) {

            final JsonObjectNullSafe filterJson = new JsonObjectNullSafe(filtersJson.get(i).getAsJsonObject());

            final Filter filter = new Filter(packId, filterJson.getInt("idx"), filterJson.getString("name"));

            result.add(filter);
        }

        return result;
    }

    /**
     * Same as extractFilters, but for the "frames" array.
     */
    public final List<Frame> extractFrames(String packId) {

        List<Frame> result = new ArrayList<Frame>();

        final JsonArray framesJson = mCollectionJsonObject.getAsJsonArray("frames");

        for (int i = 0, size = framesJson.size(); i < size; i++) {

            final JsonObjectNullSafe frameJson = new JsonObjectNullSafe(framesJson.get(i).getAsJsonObject());

            final Frame frame = new Frame(packId, frameJson.getInt("idx"), frameJson.getString("name"));

            result.add(frame);
        }

        return result;
    }
}
