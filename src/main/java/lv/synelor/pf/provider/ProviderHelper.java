/*
 * Converts mask packs and their images between model objects and provider rows through a
 * ContentResolver. list reads every image row into a map keyed by id, then reads every pack row
 * and attaches the matching image from that map. add inserts the image row and then the pack row,
 * and remove sends both deletes in one applyBatch call. Individual masks are never stored: on
 * reading, they are rebuilt from the pack's count column.
 */
package lv.synelor.pf.provider;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import lv.synelor.pf.model.decoration.Mask;
import lv.synelor.pf.model.decoration.MaskPack;
import lv.synelor.pf.model.decoration.MultiImage;

public class ProviderHelper {

    /**
     * Images are loaded first because asMaskPack resolves each pack's image id against the
     * finished map; a pack whose image id has no row ends up with a null image.
     */
    public static ArrayList<MaskPack> list(Context context) {
        ArrayList<MaskPack> packs;

        ContentResolver cresolver = context.getContentResolver();
        Cursor icursor = null;
        Cursor mcursor = null;
        try {
            icursor = cresolver.query(ProviderContract.Images.CONTENT_URI, null, null, null, null);
            Map<String, MultiImage> images = asImages(icursor);
            mcursor = cresolver.query(ProviderContract.MaskPacks.CONTENT_URI, null, null, null, null);
            packs = asMaskPack(mcursor, images);
        } finally {
            icursor.close();
            mcursor.close();
        }
        return packs;
    }

    /**
     * The image row goes in first so that the pack row's image column names an image that already
     * exists. Only the URI returned by the pack insert is given back.
     */
    public static Uri add(Context context, MaskPack pack) throws Exception {
        Uri result;

        ContentResolver cresolver = context.getContentResolver();
        ContentValues icv = asContentValues(pack.getImage());
        cresolver.insert(ProviderContract.Images.CONTENT_URI, icv);
        ContentValues packcv = asContentValues(pack);
        result = cresolver.insert(ProviderContract.MaskPacks.CONTENT_URI, packcv);

        return result;
    }

    /**
     * The returned results are in the order of the operations, image delete first, then pack
     * delete.
     */
    public static ContentProviderResult[] remove(Context context, MaskPack pack) throws Exception {
        ArrayList<ContentProviderOperation> ops = new ArrayList<>(2);
        ops.add(ContentProviderOperation.newDelete(ProviderContract.Images.CONTENT_URI)
                .withSelection(ProviderContract.Images._ID + " = ?", new String[]{pack.getImage().getId()})
                .build());

        ops.add(ContentProviderOperation.newDelete(ProviderContract.MaskPacks.CONTENT_URI)
                .withSelection(ProviderContract.MaskPacks._ID + " = ?", new String[]{pack.getId()})
                .build());

        return context.getContentResolver().applyBatch(ProviderContract.CONTENT_AUTHORITY, ops);
    }

    /**
     * The image is stored only by its id, the two flags as 1 or 0, and the URL as its string form.
     */
    private static ContentValues asContentValues(MaskPack pack) {
        ContentValues values = new ContentValues();

        values.put(ProviderContract.MaskPacks._ID, pack.getId());
        values.put(ProviderContract.MaskPacksTable.COLUMN_NAME, pack.getName());
        values.put(ProviderContract.MaskPacksTable.COLUMN_IMAGE, pack.getImage().getId());
        values.put(ProviderContract.MaskPacksTable.COLUMN_COUNT, pack.getCount());
        values.put(ProviderContract.MaskPacksTable.COLUMN_PACK_ID, pack.getPackId());
        values.put(ProviderContract.MaskPacksTable.COLUMN_SHARE, pack.isShareToDownload() ? 1 : 0);
        values.put(ProviderContract.MaskPacksTable.COLUMN_WATCH_AD, pack.isShowAdToDownload() ? 1 : 0);
        values.put(ProviderContract.MaskPacksTable.COLUMN_URL, pack.getUrl().toString());
        values.put(ProviderContract.MaskPacksTable.COLUMN_MARKET_ID, pack.getMarketId());


        return values;
    }

    /**
     * A missing URL is stored as SQL NULL rather than the text "null", which lets asImages turn it
     * back into a null Uri.
     */
    private static ContentValues asContentValues(MultiImage image) {
        ContentValues values = new ContentValues();
        values.put(ProviderContract.Images._ID, image.getId());
        values.put(ProviderContract.ImagesTable.COLUMN_URL_SMALL, image.getUrlSmall() == null ? null : image.getUrlSmall().toString());
        values.put(ProviderContract.ImagesTable.COLUMN_URL_MEDIUM, image.getUrlMedium() == null ? null : image.getUrlMedium().toString());
        values.put(ProviderContract.ImagesTable.COLUMN_URL_BIG, image.getUrlBig() != null ? image.getUrlBig().toString() : null);

        return values;
    }

    /**
     * The map is sized from the row count. If two rows had the same id, the later row would
     * replace the earlier one in the map.
     */
    private static Map<String, MultiImage> asImages(Cursor cursor) {
        Map<String, MultiImage> container = new HashMap<>(cursor.getCount());
        while (cursor.moveToNext()) {
            String id = cursor.getString(cursor.getColumnIndex(ProviderContract.Images._ID));
            String small = cursor.getString(cursor.getColumnIndex(ProviderContract.ImagesTable.COLUMN_URL_SMALL));
            String medium = cursor.getString(cursor.getColumnIndex(ProviderContract.ImagesTable.COLUMN_URL_MEDIUM));
            String big = cursor.getString(cursor.getColumnIndex(ProviderContract.ImagesTable.COLUMN_URL_BIG));

            // Null columns stay null, because Uri.parse is only called on text that is present.
            Uri suri = small == null ? null : Uri.parse(small);
            Uri muri = medium == null ? null : Uri.parse(medium);
            Uri uri = big == null ? null : Uri.parse(big);
            MultiImage image = new MultiImage(id, suri, muri, uri);

            container.put(id, image);
        }
        return container;
    }

    private static ArrayList<MaskPack> asMaskPack(Cursor cursor, Map<String, MultiImage> images) {
        ArrayList<MaskPack> packs = new ArrayList<>(cursor.getCount());
        // A new cursor is positioned before its first row, so the first moveToNext lands on row
        // one and the loop ends after the last row.
        while (cursor.moveToNext()) {
            String id = cursor.getString(cursor.getColumnIndex(ProviderContract.MaskPacks._ID));
            String name = cursor.getString(cursor.getColumnIndex(ProviderContract.MaskPacksTable.COLUMN_NAME));
            int count = cursor.getInt(cursor.getColumnIndex(ProviderContract.MaskPacksTable.COLUMN_COUNT));
            String image = cursor.getString(cursor.getColumnIndex(ProviderContract.MaskPacksTable.COLUMN_IMAGE));
            String packId = cursor.getString(cursor.getColumnIndex(ProviderContract.MaskPacksTable.COLUMN_PACK_ID));
            // Any positive stored value counts as true and 0 counts as false, matching the 1 or 0
            // that asContentValues writes.
            boolean share = cursor.getInt(cursor.getColumnIndex(ProviderContract.MaskPacksTable.COLUMN_SHARE)) > 0;
            String url = cursor.getString(cursor.getColumnIndex(ProviderContract.MaskPacksTable.COLUMN_URL));
            String marketId = cursor.getString(cursor.getColumnIndex(ProviderContract.MaskPacksTable.COLUMN_MARKET_ID));
            boolean ad = cursor.getInt(cursor.getColumnIndex(ProviderContract.MaskPacksTable.COLUMN_WATCH_AD)) > 0;
            // Masks are numbered 1 to count, so a count of 3 gives masks 1, 2 and 3, each tied to
            // packId; a count of 0 or less gives an empty list.
            ArrayList<Mask> masks = new ArrayList<>();
            for (int i = 1; i <= count; i++) {
                Mask mask = new Mask(packId, i, null, false);
                masks.add(mask);
            }

            // images.get returns null when no image row has this pack's image id, and the pack is
            // then built without an image.
            MaskPack maskPack = new MaskPack(id, packId, name, count, images.get(image), Uri.parse(url), masks, false, marketId, share, ad);
            packs.add(maskPack);
        }
        return packs;
    }


}
