/*
 * A single shared SQLite helper for a database holding one table of queued rows, each with a url,
 * a uuid and a date stored as text. getInstance builds the helper once, from the application
 * context, and returns that same object on later calls. onCreate creates the table, and the UNIQUE
 * clause on uuid means inserting a row with an existing uuid replaces the old row instead of
 * failing.
 */
package com.telvator.bfglib.bfgreporting;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

public class bfgKontagentDatabaseHelper extends SQLiteOpenHelper
{
    /**
     * Set once by getInstance and then reused. Access is guarded by that method's class-level
     * lock.
     */
    private static bfgKontagentDatabaseHelper _instance = null;
    
    // If you change the database schema, you must increment the database version.
    public static final int DATABASE_VERSION = 1;
    public static final String DATABASE_NAME = "kontagentQueue.db";
    
    /**
     * The helper is built from the application context rather than the caller's context, so the
     * singleton does not keep an activity alive.
     */
    public static synchronized bfgKontagentDatabaseHelper getInstance(Context context) {
        if (_instance == null) {
            _instance = new bfgKontagentDatabaseHelper(context.getApplicationContext());
        }

        return _instance;
    }
    
    private bfgKontagentDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }
    
    /**
     * Holds the table and column names. The _ID column inherited from BaseColumns is the integer
     * primary key.
     */
    public static class bfgKontagentEntry implements BaseColumns {
        public static final String TABLE_NAME = "bfgKontagent";
        public static final String COLUMN_NAME_URL = "url";
        public static final String COLUMN_NAME_UUID = "uuid";
        public static final String COLUMN_NAME_DATE = "date";
    }
    
    /**
     * ON CONFLICT REPLACE deletes the earlier row with the same uuid before inserting, so that
     * row's _ID changes.
     */
    private static final String SQL_CREATE_ENTRIES =
        "CREATE TABLE " + bfgKontagentEntry.TABLE_NAME + " (" +
        bfgKontagentEntry._ID + " INTEGER PRIMARY KEY," +
        bfgKontagentEntry.COLUMN_NAME_URL + " TEXT," +
        bfgKontagentEntry.COLUMN_NAME_UUID + " TEXT," +
        bfgKontagentEntry.COLUMN_NAME_DATE + " TEXT, " +
        "UNIQUE (" + bfgKontagentEntry.COLUMN_NAME_UUID + ") ON CONFLICT REPLACE" +
        ");";
    
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(SQL_CREATE_ENTRIES);
    }
    
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
