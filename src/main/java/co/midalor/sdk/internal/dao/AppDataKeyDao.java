/*
 * Persists AppDataKey entities in the APP_DATA_KEY table through greenDAO's AbstractDao, storing a
 * text key plus four nullable Boolean flags. Flags are written as INTEGER 1 or 0 and read back
 * with getShort, so each flag keeps all three states, true, false and null, because null fields
 * are never bound and NULL columns are checked with isNull before reading. No session is stored or
 * attached, since the entity has no relations resolved here. Column order in Properties,
 * createTable, bindValues and both readEntity methods must stay in step.
 */
package co.midalor.sdk.internal.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table APP_DATA_KEY.
*/
public class AppDataKeyDao extends AbstractDao<AppDataKey, Long> {

    public static final String TABLENAME = "APP_DATA_KEY";

    /**
     * Properties of entity AppDataKey.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Key = new Property(1, String.class, "key", false, "KEY");
        /**
         * Boolean properties map to INTEGER columns in createTable; the declared type drives the
         * conversion done in bindValues and readEntity.
         */
        public final static Property Selected = new Property(2, Boolean.class, "selected", false, "SELECTED");
        public final static Property Rejected = new Property(3, Boolean.class, "rejected", false, "REJECTED");
        public final static Property Unresolved = new Property(4, Boolean.class, "unresolved", false, "UNRESOLVED");
        public final static Property LastSelected = new Property(5, Boolean.class, "lastSelected", false, "LAST_SELECTED");
    };

    public AppDataKeyDao(DaoConfig config) {
        super(config);
    }
    
    public AppDataKeyDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS, so calling it
        // when the table already exists is harmless; with false SQLite raises an error in that
        // case.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"APP_DATA_KEY\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"KEY\" TEXT," + // 1: key
                "\"SELECTED\" INTEGER," + // 2: selected
                "\"REJECTED\" INTEGER," + // 3: rejected
                "\"UNRESOLVED\" INTEGER," + // 4: unresolved
                "\"LAST_SELECTED\" INTEGER);"); // 5: lastSelected
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"APP_DATA_KEY\"";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, AppDataKey entity) {
        // Cleared so that any null field goes in as SQL NULL rather than the value bound for the
        // previous entity on this reused statement.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String key = entity.getKey();
        if (key != null) {
            stmt.bindString(2, key);
        }
 
        Boolean selected = entity.getSelected();
        if (selected != null) {
            // Bind indices are 1-based and follow column order: selected true binds 1 at index 3,
            // false binds 0, and null binds nothing.
            stmt.bindLong(3, selected ? 1l: 0l);
        }
 
        Boolean rejected = entity.getRejected();
        if (rejected != null) {
            stmt.bindLong(4, rejected ? 1l: 0l);
        }
 
        Boolean unresolved = entity.getUnresolved();
        if (unresolved != null) {
            stmt.bindLong(5, unresolved ? 1l: 0l);
        }
 
        Boolean lastSelected = entity.getLastSelected();
        if (lastSelected != null) {
            stmt.bindLong(6, lastSelected ? 1l: 0l);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public AppDataKey readEntity(Cursor cursor, int offset) {
        AppDataKey entity = new AppDataKey( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // key
            cursor.isNull(offset + 2) ? null : cursor.getShort(offset + 2) != 0, // selected
            cursor.isNull(offset + 3) ? null : cursor.getShort(offset + 3) != 0, // rejected
            cursor.isNull(offset + 4) ? null : cursor.getShort(offset + 4) != 0, // unresolved
            cursor.isNull(offset + 5) ? null : cursor.getShort(offset + 5) != 0 // lastSelected
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, AppDataKey entity, int offset) {
        // Refills an existing instance in place with the same column mapping as the constructor
        // form above, overwriting every field, nulls included.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setKey(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setSelected(cursor.isNull(offset + 2) ? null : cursor.getShort(offset + 2) != 0);
        entity.setRejected(cursor.isNull(offset + 3) ? null : cursor.getShort(offset + 3) != 0);
        entity.setUnresolved(cursor.isNull(offset + 4) ? null : cursor.getShort(offset + 4) != 0);
        entity.setLastSelected(cursor.isNull(offset + 5) ? null : cursor.getShort(offset + 5) != 0);
     }
    
    @Override
    protected Long updateKeyAfterInsert(AppDataKey entity, long rowId) {
        // Copies the row id SQLite assigned into the entity, so an entity inserted with a null id
        // gets its generated value back; the returned value is the key the base class uses.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(AppDataKey entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override    
    protected boolean isEntityUpdateable() {
        // Returns true, so the base class treats entities of this type as updatable.
        return true;
    }
    
}
