/*
 * Maps Gift objects to the GIFT table through greenDAO's AbstractDao, keyed by a Long that is also
 * the SQLite row id. It converts text columns directly and stores the two Date fields as INTEGER
 * milliseconds, turning them back into Date on read. bindValues, both readEntity methods and
 * Properties share one column order of eight columns, with _id first. updateKeyAfterInsert writes
 * the assigned id back into the entity after an insert.
 */
package co.midalor.sdk.internal.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table GIFT.
*/
public class GiftDao extends AbstractDao<Gift, Long> {

    public static final String TABLENAME = "GIFT";

    /**
     * Properties of entity Gift.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinals 0 to 7 follow the createTable column order; the bind position for each property
         * is its ordinal plus one.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Uuid = new Property(1, String.class, "uuid", false, "UUID");
        public final static Property Type = new Property(2, String.class, "type", false, "TYPE");
        public final static Property TypeKey = new Property(3, String.class, "typeKey", false, "TYPE_KEY");
        public final static Property User = new Property(4, String.class, "user", false, "USER");
        public final static Property Source = new Property(5, String.class, "source", false, "SOURCE");
        /**
         * Declared as Date, but the column holds an INTEGER, so a query value for it must be a
         * millisecond count or a Date that greenDAO converts.
         */
        public final static Property TimeSent = new Property(6, java.util.Date.class, "timeSent", false, "TIME_SENT");
        public final static Property CreateAt = new Property(7, java.util.Date.class, "createAt", false, "CREATE_AT");
    };

    public GiftDao(DaoConfig config) {
        super(config);
    }
    
    public GiftDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true, calling this on a database that already has GIFT does nothing;
        // with false the statement fails.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"GIFT\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"UUID\" TEXT," + // 1: uuid
                "\"TYPE\" TEXT," + // 2: type
                "\"TYPE_KEY\" TEXT," + // 3: typeKey
                "\"USER\" TEXT," + // 4: user
                "\"SOURCE\" TEXT," + // 5: source
                "\"TIME_SENT\" INTEGER," + // 6: timeSent
                "\"CREATE_AT\" INTEGER);"); // 7: createAt
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"GIFT\"";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, Gift entity) {
        // Clearing first means any null field ends up NULL, not a value left bound for an earlier
        // entity on a reused statement.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String uuid = entity.getUuid();
        if (uuid != null) {
            stmt.bindString(2, uuid);
        }
 
        String type = entity.getType();
        if (type != null) {
            stmt.bindString(3, type);
        }
 
        String typeKey = entity.getTypeKey();
        if (typeKey != null) {
            stmt.bindString(4, typeKey);
        }
 
        String user = entity.getUser();
        if (user != null) {
            stmt.bindString(5, user);
        }
 
        String source = entity.getSource();
        if (source != null) {
            stmt.bindString(6, source);
        }
 
        // Dates go in as epoch milliseconds: a Date built from 1500 binds the number 1500 at
        // position 7.
        java.util.Date timeSent = entity.getTimeSent();
        if (timeSent != null) {
            stmt.bindLong(7, timeSent.getTime());
        }
 
        java.util.Date createAt = entity.getCreateAt();
        if (createAt != null) {
            stmt.bindLong(8, createAt.getTime());
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the id at the start column; NULL gives null.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public Gift readEntity(Cursor cursor, int offset) {
        // Each NULL column becomes a null field. Non-null TIME_SENT and CREATE_AT values are
        // wrapped in new Date objects, so 1500 reads back as a Date equal to the one written.
        Gift entity = new Gift( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // uuid
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // type
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // typeKey
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // user
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // source
            cursor.isNull(offset + 6) ? null : new java.util.Date(cursor.getLong(offset + 6)), // timeSent
            cursor.isNull(offset + 7) ? null : new java.util.Date(cursor.getLong(offset + 7)) // createAt
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, Gift entity, int offset) {
        // Overwrites every field of an existing instance, so a NULL column clears that field
        // rather than keeping its old value.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUuid(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setType(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setTypeKey(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setUser(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setSource(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setTimeSent(cursor.isNull(offset + 6) ? null : new java.util.Date(cursor.getLong(offset + 6)));
        entity.setCreateAt(cursor.isNull(offset + 7) ? null : new java.util.Date(cursor.getLong(offset + 7)));
     }
    
    @Override
    protected Long updateKeyAfterInsert(Gift entity, long rowId) {
        // rowId is the key SQLite assigned; storing it keeps the entity's id equal to its _id
        // column for later updates and deletes.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(Gift entity) {
        // A null entity gives a null key instead of throwing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override    
    protected boolean isEntityUpdateable() {
        // True lets the base class write back into the entity, as with the row id set through
        // updateKeyAfterInsert.
        return true;
    }
    
}
