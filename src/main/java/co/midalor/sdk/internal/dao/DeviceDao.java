/*
 * Maps Device objects to the DEVICE table through greenDAO's AbstractDao, keyed by a Long that is
 * also the SQLite row id. createTable and dropTable manage the schema. bindValues writes an entity
 * into a prepared statement, and readEntity and readKey rebuild it from a cursor.
 * updateKeyAfterInsert copies the assigned row id back. Bind positions, cursor offsets and
 * Properties ordinals all follow one column order: _id, SALT, VERIFIER.
 */
package co.midalor.sdk.internal.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table DEVICE.
*/
public class DeviceDao extends AbstractDao<Device, Long> {

    public static final String TABLENAME = "DEVICE";

    /**
     * Properties of entity Device.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinals 0 to 2 match the column order in createTable and the cursor offsets in
         * readEntity; the true flag marks _id as the primary key.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Salt = new Property(1, String.class, "salt", false, "SALT");
        public final static Property Verifier = new Property(2, String.class, "verifier", false, "VERIFIER");
    };

    public DeviceDao(DaoConfig config) {
        super(config);
    }
    
    public DeviceDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists false the CREATE fails on an existing table; with true it does nothing
        // then.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"DEVICE\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"SALT\" TEXT," + // 1: salt
                "\"VERIFIER\" TEXT);"); // 2: verifier
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"DEVICE\"";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, Device entity) {
        // Clearing first makes each null field go in as NULL, instead of keeping a value bound for
        // an earlier entity on a reused statement. Bind positions start at 1, so id binds at 1,
        // salt at 2 and verifier at 3.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String salt = entity.getSalt();
        if (salt != null) {
            stmt.bindString(2, salt);
        }
 
        String verifier = entity.getVerifier();
        if (verifier != null) {
            stmt.bindString(3, verifier);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the key column, so the id is available without building a Device; a NULL
        // column gives null.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public Device readEntity(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the row; with offset 0, salt comes from
        // column 1 and verifier from column 2.
        Device entity = new Device( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // salt
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2) // verifier
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, Device entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setSalt(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setVerifier(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
     }
    
    @Override
    protected Long updateKeyAfterInsert(Device entity, long rowId) {
        // _id is an INTEGER PRIMARY KEY, so rowId is the key itself; an insert with a null id that
        // SQLite stores as row 5 leaves the entity with id 5.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(Device entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override    
    protected boolean isEntityUpdateable() {
        // True lets the base class change the entity after writes, for example storing the new row
        // id through updateKeyAfterInsert.
        return true;
    }
    
}
