/*
 * Opens the SQLite file pfun.db at schema version 1 and, the first time it is opened, creates two
 * tables: one row per mask pack and one row per image. Both tables are keyed by a TEXT _ID, so
 * rows are found by the string ids of the model objects and not by an integer rowid. Table and
 * column names come from ProviderContract, so this schema and the code that reads it use the same
 * names.
 */
package lv.synelor.pf.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

class DatabaseHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "pfun.db";
    /**
     * Passed to SQLiteOpenHelper; raising it leads to onUpgrade, whose body is empty, so tables
     * already on a device would keep the schema they were created with.
     */
    private static final int CURRENT_VERSION = 1;

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, CURRENT_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The pack's image column holds the _ID of a row in the images table, and ProviderHelper
        // matches the two in memory. The share and ad columns hold 1 or 0.
        db.execSQL("CREATE TABLE " + ProviderContract.MaskPacksTable.TABLE_NAME + " ("
                + BaseColumns._ID + " TEXT PRIMARY KEY,"
                + ProviderContract.MaskPacksTable.COLUMN_COUNT + " INTEGER,"
                + ProviderContract.MaskPacksTable.COLUMN_IMAGE + " TEXT ,"
                + ProviderContract.MaskPacksTable.COLUMN_PACK_ID + " TEXT ,"
                + ProviderContract.MaskPacksTable.COLUMN_SHARE + " INTEGER ,"
                + ProviderContract.MaskPacksTable.COLUMN_URL + " TEXT ,"
                + ProviderContract.MaskPacksTable.COLUMN_MARKET_ID + " TEXT ,"
                + ProviderContract.MaskPacksTable.COLUMN_WATCH_AD + " INTEGER ,"
                + ProviderContract.MaskPacksTable.COLUMN_NAME + " TEXT"
                + ")");
        db.execSQL("CREATE TABLE " + ProviderContract.ImagesTable.TABLE_NAME + " ("
                + BaseColumns._ID + " TEXT PRIMARY KEY,"
                + ProviderContract.ImagesTable.COLUMN_URL_SMALL + " TEXT,"
                + ProviderContract.ImagesTable.COLUMN_URL_MEDIUM + " TEXT ,"
                + ProviderContract.ImagesTable.COLUMN_URL_BIG + " TEXT"
                + ");");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
