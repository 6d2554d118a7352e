/*
 * Maps PendingAction objects to and from the PENDING_ACTION table for greenDAO's AbstractDao.
 * createTable and dropTable manage the schema, bindValues writes an entity's fields into insert or
 * update statements, and the readEntity and readKey methods rebuild entities from cursor rows.
 * Four things share one column order: the Properties ordinals, the CREATE TABLE statement, the
 * bind indexes (ordinal plus one) and the cursor offsets, so a column change has to be made in all
 * four. After an insert, updateKeyAfterInsert stores the new row id in the entity.
 */
package co.midalor.sdk.internal.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table PENDING_ACTION.
*/
public class PendingActionDao extends AbstractDao<PendingAction, Long> {

    public static final String TABLENAME = "PENDING_ACTION";

    /**
     * Properties of entity PendingAction.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Sent = new Property(1, Boolean.class, "sent", false, "SENT");
        public final static Property Action = new Property(2, byte[].class, "action", false, "ACTION");
    };

    public PendingActionDao(DaoConfig config) {
        super(config);
    }
    
    public PendingActionDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"PENDING_ACTION\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"SENT\" INTEGER," + // 1: sent
                "\"ACTION\" BLOB);"); // 2: action
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"PENDING_ACTION\"";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, PendingAction entity) {
        // Statements are reused across entities, so bindings are cleared first; otherwise a null
        // field, which is skipped below, would keep the previous entity's value instead of being
        // written as NULL.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // A null id leaves the INTEGER PRIMARY KEY column NULL, so SQLite picks the row id on
            // insert.
            stmt.bindLong(1, id);
        }
 
        Boolean sent = entity.getSent();
        if (sent != null) {
            // Booleans are stored as 1 or 0, and null stays NULL, which keeps three distinct
            // states.
            stmt.bindLong(2, sent ? 1l: 0l);
        }
 
        byte[] action = entity.getAction();
        if (action != null) {
            stmt.bindBlob(3, action);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public PendingAction readEntity(Cursor cursor, int offset) {
        PendingAction entity = new PendingAction( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getShort(offset + 1) != 0, // sent
            cursor.isNull(offset + 2) ? null : cursor.getBlob(offset + 2) // action
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, PendingAction entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        // Any nonzero stored value reads back as true, so a row holding 2 gives sent == true; NULL
        // reads back as null.
        entity.setSent(cursor.isNull(offset + 1) ? null : cursor.getShort(offset + 1) != 0);
        entity.setAction(cursor.isNull(offset + 2) ? null : cursor.getBlob(offset + 2));
     }
    
    @Override
    protected Long updateKeyAfterInsert(PendingAction entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(PendingAction entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override    
    protected boolean isEntityUpdateable() {
        return true;
    }
    
}
