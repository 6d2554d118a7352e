/*
 * Opens a SQLite file that holds one purchase table, whose schema is chosen at construction from
 * the store type, Amazon or Google, matched ignoring case. Android's SQLiteOpenHelper calls
 * onCreate when the file has no schema yet. It calls onUpgrade or onDowngrade when the stored
 * version differs from DATABASE_VERSION, and both of those drop the table and rebuild it empty.
 */
package com.telvator.bfglib.bfgpurchase;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Helper class for data store
 */
public class DataStoreOpenHelper extends SQLiteOpenHelper {
    private final static String INTEGER_TYPE = " INTEGER";
    private static final String BLOB_TYPE = " BLOB";
    private static final String TEXT_TYPE = " TEXT";

    private static final String COMMA_SEP = ",";
    private static final String UNIQUE_KEY = " UNIQUE";

    /**
     * Concatenation yields a statement such as "CREATE TABLE google_purchases (_id INTEGER PRIMARY
     * KEY,originalJSON BLOB,...,playSessionId TEXT )"; the last column takes no COMMA_SEP because
     * the column list closes there.
     */
    private static final String SQL_CREATE_ENTRIES_GOOGLE =
            "CREATE TABLE " + "google_purchases" + " (" +
            "_id" + INTEGER_TYPE + " PRIMARY KEY," +
            "originalJSON" + BLOB_TYPE + COMMA_SEP +
            "signature" + BLOB_TYPE + COMMA_SEP +
            "itemType" + TEXT_TYPE + COMMA_SEP +
            "receipt" + BLOB_TYPE + COMMA_SEP +
            "price" + TEXT_TYPE + COMMA_SEP +
            "priceMicros" + TEXT_TYPE + COMMA_SEP +
            "currencyCode" + TEXT_TYPE + COMMA_SEP +
            "txTime" + TEXT_TYPE + COMMA_SEP +
            "playSessionId" + TEXT_TYPE +
             " )";


    /**
     * Amazon rows keep the fields AmazonPurchase carries plus price, server time, receipt and
     * session id; testTransaction is an INTEGER because SQLite has no boolean type.
     */
    private static final String SQL_CREATE_ENTRIES_AMAZON =
            "CREATE TABLE " + "amazon_purchases" + " (" +
            "_id" + INTEGER_TYPE + " PRIMARY KEY," +
            "itemType" + TEXT_TYPE + COMMA_SEP +
            "itemString" + BLOB_TYPE + COMMA_SEP +
            "sku" + TEXT_TYPE + COMMA_SEP +
            "receiptId" + BLOB_TYPE + COMMA_SEP +
            "price" + TEXT_TYPE + COMMA_SEP +
            "txTime" + TEXT_TYPE + COMMA_SEP +
            "userId" + TEXT_TYPE + COMMA_SEP +
            "testTransaction" + INTEGER_TYPE + COMMA_SEP +
            "currency" + TEXT_TYPE + COMMA_SEP +
            "receipt" + TEXT_TYPE + COMMA_SEP +
            "playSessionId" + TEXT_TYPE +
             " )";


    private static final String SQL_DELETE_ENTRIES_GOOGLE =
            "DROP TABLE IF EXISTS google_purchases";

    private static final String SQL_DELETE_ENTRIES_AMAZON =
            "DROP TABLE IF EXISTS amazon_purchases";

    /**
     * Set once in the constructor and run by onCreate and onUpgrade, so both work on the same
     * table.
     */
    private String dbCreate;
    private String dbDelete;

    // If you change the database schema, you must increment the database
    // version.

    public static final int DATABASE_VERSION = 5;

    /**
     * @param context - Context used to open the database
     * @param store_type - Type of store the data is from
     * @param database_filename - Filename of database
     */
    public DataStoreOpenHelper(Context context, String store_type, String database_filename) {
        super(context, database_filename, null, DATABASE_VERSION);
        if (store_type.equalsIgnoreCase("Amazon")) {
            dbCreate = SQL_CREATE_ENTRIES_AMAZON;
            dbDelete = SQL_DELETE_ENTRIES_AMAZON;
        } else if (store_type.equalsIgnoreCase("Google")) {
            dbCreate = SQL_CREATE_ENTRIES_GOOGLE;
            dbDelete = SQL_DELETE_ENTRIES_GOOGLE;
        }
    }

    public void onCreate(SQLiteDatabase db) {
        db.execSQL(dbCreate);
    }

    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Upgrade policy is to discard the data and start over
        db.execSQL(dbDelete);
        // Recreating right after the drop leaves the file at the new version with an empty table:
        // with a stored version of 4 and DATABASE_VERSION 5, all saved purchases are discarded.
        onCreate(db);
    }


    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        onUpgrade(db, oldVersion, newVersion);
    }

}
