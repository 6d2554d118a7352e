/*
 * Opens the app's SQLite database through greenDAO's generated OpenHelper and brings older schemas
 * up to version 37. Creation is left entirely to the generated base class, while onUpgrade chains
 * numbered steps, each guarded by the version reached so far, so every needed step runs once and
 * in ascending order. Most steps drop and recreate greenDAO tables, which discards their rows. The
 * others add a table or add a column with plain SQL.
 */
package co.midalor.sdk.internal.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import co.midalor.sdk.internal.dao.AppDataKeyDao;
import co.midalor.sdk.internal.dao.DaoMaster;
import co.midalor.sdk.internal.dao.GiftDao;
import co.midalor.sdk.internal.dao.GiftRequestDao;
import co.midalor.sdk.internal.dao.LeaderboardDao;
import co.midalor.sdk.internal.dao.LeaderboardViewDao;
import co.midalor.sdk.internal.dao.ScoreDao;
import co.midalor.sdk.internal.dao.UserApplicationDao;
import co.midalor.sdk.internal.dao.UserDao;
import co.midalor.util.logger.RaveLog;

public class DbOpenHelper extends DaoMaster.OpenHelper {


    private static final String TAG = "DbOpenHelper";

    private Context context;
    private static final int OLD_DB_VERSION = 27;
    private static final String OLD_DB_NAME = "gorilla-graph-db";

    public DbOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
        super(context, name, factory);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        super.onCreate(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        RaveLog.d(TAG, "Upgrading from Schema " + oldVersion + " to " + newVersion);

        // Holds the version the steps have reached so far. For example, oldVersion 33 skips 31 to
        // 33, runs 34 because oldVersion is at least 32, then runs 35, 36 and 37. oldVersion 30
        // runs 31, 32 and 33, skips 34, then runs 35 to 37.
        int migratedToVersion = oldVersion;

        // Any version below 31, including the old 27 schema, enters here and then falls through
        // every later step but 34.
        if (migratedToVersion < 31) {
            migrateTo31(db, migratedToVersion);
            migratedToVersion = 31;
        }
        if (migratedToVersion < 32) {
            migrateTo32(db, migratedToVersion);
            migratedToVersion = 32;
        }
        if (migratedToVersion < 33) {
            migrateTo33(db, migratedToVersion);
            migratedToVersion = 33;
        }
        // The test reads oldVersion, not migratedToVersion, because the earlier steps raise
        // migratedToVersion past 32. SQLite rejects adding a column that already exists.
        if (oldVersion >= 32 && migratedToVersion < 34) { // below 32, step 32 already created IS_ASC
            migrateTo34(db, migratedToVersion);
            migratedToVersion = 34;
        }

        if (migratedToVersion < 35) {
            migrateTo35(db, migratedToVersion);
            migratedToVersion = 35;
        }

        if (migratedToVersion < 36) {
            migrateTo36(db, migratedToVersion);
            migratedToVersion = 36;
        }

        // The last step does not update migratedToVersion because no later step reads it.
        if (migratedToVersion < 37) {
            migrateTo37(db, migratedToVersion);
        }

    }

    /**
     * Adds the user applications table.
     */
    private void migrateTo31(SQLiteDatabase db, int oldVersion) {
        RaveLog.d(TAG, "Upgrading to Schema 31");
        // The true argument is greenDAO's if-not-exists flag, so this does not fail when the table
        // is already there.
        UserApplicationDao.createTable(db, true);
    }

    /**
     * Drops the score, leaderboard and leaderboard view tables and creates all three of them again.
     */
    private void migrateTo32(SQLiteDatabase db, int oldVersion) {
        RaveLog.d(TAG, "Upgrading to Schema 32");
        // All score, leaderboard and leaderboard view rows are lost. The three tables are dropped
        // in one order and created in the reverse order.
        ScoreDao.dropTable(db, true);
        LeaderboardViewDao.dropTable(db, true);
        LeaderboardDao.dropTable(db, true);
        LeaderboardDao.createTable(db, true);
        LeaderboardViewDao.createTable(db, true);
        ScoreDao.createTable(db, true);
    }

    /**
     * Purge all the gift and giftrequests from the database, and recreate empty tables
     * for those objects.
     */
    private void migrateTo33(SQLiteDatabase db, int oldVersion) {
        RaveLog.d(TAG, "Upgrading to Schema 33");
        GiftDao.dropTable(db, true);
        GiftRequestDao.dropTable(db, true);
        GiftRequestDao.createTable(db, true);
        GiftDao.createTable(db, true);
    }

    /**
     * Adds the IsAsc column to the leaderboard table.
     */
    private void migrateTo34(SQLiteDatabase db, int oldVersion) {
        RaveLog.d(TAG, "Upgrading to Schema 34");
        // The table name is a literal, while the column name comes from the generated DAO
        // properties. SQLite needs a non-null default to add a NOT NULL column, so existing rows
        // get 0.
        final String command = "ALTER TABLE " + "LEADERBOARD" + " ADD " + LeaderboardDao.Properties.IsAsc.columnName + " INTEGER NOT NULL DEFAULT 0";
        db.execSQL(command);
    }

    /**
     * Schema 35: drops and recreates the user table.
     */
    private void migrateTo35(SQLiteDatabase db, int oldVersion) {
        RaveLog.d(TAG, "Upgrading to Schema 35");
        // A database coming from below 35 also runs step 36, so its user table is dropped and
        // recreated twice.
        UserDao.dropTable(db, true);
        UserDao.createTable(db, true);
    }

    /**
     * Schema 36: drops and recreates the user table.
     */
    private void migrateTo36(SQLiteDatabase db, int oldVersion) {
        RaveLog.d(TAG, "Upgrading to Schema 36");
        UserDao.dropTable(db, true);
        UserDao.createTable(db, true);
    }

    /**
     * Schema 37: Add AppDataKey table
     */
    private void migrateTo37(SQLiteDatabase db, int oldVersion) {
        RaveLog.d(TAG, "Upgrading to Schema 37");
        // Only adds the new table; rows in existing tables are kept.
        AppDataKeyDao.createTable(db, true);
    }

}
