/*
 * Exposes the app's SQLite tables through a ContentProvider. A static UriMatcher maps each table
 * URI to a code, and getTable turns that code into the table name for every query, insert and
 * delete. Each write notifies observers of its URI, so cursors from query, which register on the
 * same URI, refresh. applyBatch wraps the base class's per-operation calls in one database
 * transaction, and update always throws.
 */
package lv.synelor.pf.provider;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.util.ArrayList;

/**
 * Serves the mask_packs and images tables of {@link DatabaseHelper} under
 * {@link ProviderContract#CONTENT_AUTHORITY}; each table's URI path is its name.
 */
public class PFunProvider extends ContentProvider {

    /**
     * Match codes; only getTable reads them.
     */
    private static final int MASK_PACKS = 1;
    private static final int IMAGES = 2;

    private static final UriMatcher sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        // Paths are registered exactly, so a URI with a row id appended, such as the one insert
        // returns, matches neither and getTable throws on it.
        sUriMatcher.addURI(ProviderContract.CONTENT_AUTHORITY, ProviderContract.MaskPacksTable.TABLE_NAME, MASK_PACKS);
        sUriMatcher.addURI(ProviderContract.CONTENT_AUTHORITY, ProviderContract.ImagesTable.TABLE_NAME, IMAGES);
    }

    private DatabaseHelper mDatabaseHelper;

    @Override
    public boolean onCreate() {
        // Creating the helper does not open the database; that happens on the first
        // getReadableDatabase or getWritableDatabase call. Returning true reports the provider as
        // loaded.
        mDatabaseHelper = new DatabaseHelper(getContext());
        return true;
    }

    @Override
    public String getType(Uri uri) {
        // Unknown URIs throw in getTable before the comparison; any matched URI other than
        // mask_packs is the images type.
        return getTable(uri).equals(ProviderContract.MaskPacksTable.TABLE_NAME)
                ? ProviderContract.MaskPacks.CONTENT_TYPE : ProviderContract.Images.CONTENT_TYPE;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor cursor = mDatabaseHelper.getReadableDatabase()
                .query(getTable(uri), projection, selection, selectionArgs, null, null, sortOrder);
        // Lets observers of this URI requery once insert or delete notifies it.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    /**
     * Throws on a row whose id is already stored.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // insertOrThrow raises SQLException on a constraint failure instead of returning -1, so no
        // notification or URI follows.
        mDatabaseHelper.getWritableDatabase().insertOrThrow(getTable(uri), null, values);
        getContext().getContentResolver().notifyChange(uri, null);
        // The row URI comes from the _ID value passed in, not from the row id SQLite assigns, e.g.
        // .../mask_packs plus id 42 gives .../mask_packs/42; the images table is read with the
        // same MaskPacks._ID key.
        return uri.buildUpon().appendPath(values.getAsString(ProviderContract.MaskPacks._ID)).build();
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // A null selection deletes every row of the table and returns how many were removed.
        int count = mDatabaseHelper.getWritableDatabase().delete(getTable(uri), selection, selectionArgs);
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("Rows are only added and removed: " + uri);
    }

    /**
     * All operations apply in one transaction: either all or none of them stay.
     */
    @Override
    public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations)
            throws OperationApplicationException {
        SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            // The base implementation runs each operation through insert or delete, which use the
            // same helper's writable database and so join this transaction.
            ContentProviderResult[] results = super.applyBatch(operations);
            // Skipped when any operation throws, so endTransaction rolls everything back.
            db.setTransactionSuccessful();
            return results;
        } finally {
            db.endTransaction();
        }
    }

    private static String getTable(Uri uri) {
        switch (sUriMatcher.match(uri)) {
            case MASK_PACKS:
                return ProviderContract.MaskPacksTable.TABLE_NAME;
            case IMAGES:
                return ProviderContract.ImagesTable.TABLE_NAME;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }
}
