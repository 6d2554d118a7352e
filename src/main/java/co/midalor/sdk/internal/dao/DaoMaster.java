/*
 * Owns the database schema at version 37. It creates or drops the tables of all eighteen DAOs,
 * opens the database through a helper that builds those tables on first use, and hands out
 * sessions. A DaoMaster is built on an open SQLiteDatabase. Its constructor registers each DAO
 * class, so the greenDAO base class holds one DaoConfig per class, and every session made by
 * newSession copies those configs. Tables must exist before any session's DAOs run queries, and
 * the helpers' onCreate makes sure they do.
 */
package co.midalor.sdk.internal.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import de.greenrobot.dao.AbstractDaoMaster;
import de.greenrobot.dao.identityscope.IdentityScopeType;

/**
 * Master of DAO (schema version 37): knows all DAOs.
*/
public class DaoMaster extends AbstractDaoMaster {

    /**
     * Passed to SQLiteOpenHelper. Raising it makes Android call onUpgrade on databases stored with
     * a lower version, which in DevOpenHelper drops and rebuilds every table.
     */
    public static final int SCHEMA_VERSION = 37;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(SQLiteDatabase db, boolean ifNotExists) {
        // Passing true adds IF NOT EXISTS to the statement (as LeaderboardViewDao.createTable
        // shows), so an existing table is kept with its rows. Passing false makes execSQL throw
        // when the table is already there, which stops the remaining creates.
        UserDao.createTable(db, ifNotExists);
        ContactSourceDao.createTable(db, ifNotExists);
        DeviceDao.createTable(db, ifNotExists);
        AchievementDao.createTable(db, ifNotExists);
        UserApplicationDao.createTable(db, ifNotExists);
        LeaderboardDao.createTable(db, ifNotExists);
        LeaderboardViewDao.createTable(db, ifNotExists);
        ScoreDao.createTable(db, ifNotExists);
        ActivityDao.createTable(db, ifNotExists);
        AddressFromDao.createTable(db, ifNotExists);
        AddressToDao.createTable(db, ifNotExists);
        ApplicationDao.createTable(db, ifNotExists);
        ResourcesDao.createTable(db, ifNotExists);
        GiftDao.createTable(db, ifNotExists);
        GiftRequestDao.createTable(db, ifNotExists);
        GiftTypeDao.createTable(db, ifNotExists);
        PendingActionDao.createTable(db, ifNotExists);
        AppDataKeyDao.createTable(db, ifNotExists);
    }
    
    /** Drops underlying database table using DAOs. */
    public static void dropAllTables(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, dropping a table that is absent throws, leaving the later tables in
        // this list undropped.
        UserDao.dropTable(db, ifExists);
        ContactSourceDao.dropTable(db, ifExists);
        DeviceDao.dropTable(db, ifExists);
        AchievementDao.dropTable(db, ifExists);
        UserApplicationDao.dropTable(db, ifExists);
        LeaderboardDao.dropTable(db, ifExists);
        LeaderboardViewDao.dropTable(db, ifExists);
        ScoreDao.dropTable(db, ifExists);
        ActivityDao.dropTable(db, ifExists);
        AddressFromDao.dropTable(db, ifExists);
        AddressToDao.dropTable(db, ifExists);
        ApplicationDao.dropTable(db, ifExists);
        ResourcesDao.dropTable(db, ifExists);
        GiftDao.dropTable(db, ifExists);
        GiftRequestDao.dropTable(db, ifExists);
        GiftTypeDao.dropTable(db, ifExists);
        PendingActionDao.dropTable(db, ifExists);
        AppDataKeyDao.dropTable(db, ifExists);
    }
    
    /**
     * Abstract because SQLiteOpenHelper.onUpgrade stays unimplemented here. Subclasses decide how
     * to migrate, while table creation on a new database is shared.
     */
    public static abstract class OpenHelper extends SQLiteOpenHelper {

        public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            // Android calls onCreate only when the database is first created, so no table can
            // exist yet and false is used. A table already present would make creation throw.
            createAllTables(db, false);
        }
    }
    
    /** WARNING: Drops all tables on upgrade! */
    public static class DevOpenHelper extends OpenHelper {
        public DevOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
            // The drop must come before onCreate, because onCreate creates tables without IF NOT
            // EXISTS and would fail on any table that survived.
            dropAllTables(db, true);
            onCreate(db);
        }
    }

    public DaoMaster(SQLiteDatabase db) {
        // Each registerDaoClass reads that DAO's table and property metadata into a DaoConfig
        // stored in daoConfigMap. A DAO left out here makes DaoSession's constructor fail when it
        // looks up that config.
        super(db, SCHEMA_VERSION);
        registerDaoClass(UserDao.class);
        registerDaoClass(ContactSourceDao.class);
        registerDaoClass(DeviceDao.class);
        registerDaoClass(AchievementDao.class);
        registerDaoClass(UserApplicationDao.class);
        registerDaoClass(LeaderboardDao.class);
        registerDaoClass(LeaderboardViewDao.class);
        registerDaoClass(ScoreDao.class);
        registerDaoClass(ActivityDao.class);
        registerDaoClass(AddressFromDao.class);
        registerDaoClass(AddressToDao.class);
        registerDaoClass(ApplicationDao.class);
        registerDaoClass(ResourcesDao.class);
        registerDaoClass(GiftDao.class);
        registerDaoClass(GiftRequestDao.class);
        registerDaoClass(GiftTypeDao.class);
        registerDaoClass(PendingActionDao.class);
        registerDaoClass(AppDataKeyDao.class);
    }
    
    public DaoSession newSession() {
        // The default session uses a Session identity scope, so repeated loads of the same key
        // within one session return the same object.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }
    
    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }
    
}
