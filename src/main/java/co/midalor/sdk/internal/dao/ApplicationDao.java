/*
 * Stores Application entities in the APPLICATION table through greenDAO's AbstractDao, binding
 * eleven nullable fields for writes and rebuilding entities from cursor rows in the same fixed
 * column order. Dates are kept as INTEGER millisecond values, integers and ids as INTEGER, and the
 * rest as TEXT. Each entity the base class attaches is handed this DAO's session so its
 * getResources can load the RESOURCES row named by RES_ID. The Properties indices, the column list
 * in createTable, the bind positions and the cursor offsets must all change together when a column
 * is added or moved.
 */
package co.midalor.sdk.internal.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table APPLICATION.
*/
public class ApplicationDao extends AbstractDao<Application, Long> {

    public static final String TABLENAME = "APPLICATION";

    /**
     * Properties of entity Application.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The property index equals the cursor offset delta and is one less than the bind index:
         * Id is 0 here, read at offset + 0 and bound at 1.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        /**
         * Declared as Date but stored in an INTEGER column as the value of getTime().
         */
        public final static Property CreatedAt = new Property(2, java.util.Date.class, "createdAt", false, "CREATED_AT");
        public final static Property DefaultLeaderboardKey = new Property(3, String.class, "defaultLeaderboardKey", false, "DEFAULT_LEADERBOARD_KEY");
        public final static Property Description = new Property(4, String.class, "description", false, "DESCRIPTION");
        public final static Property ImageUrl = new Property(5, String.class, "imageUrl", false, "IMAGE_URL");
        public final static Property FacebookObjectId = new Property(6, String.class, "facebookObjectId", false, "FACEBOOK_OBJECT_ID");
        public final static Property TwitterHandle = new Property(7, String.class, "twitterHandle", false, "TWITTER_HANDLE");
        public final static Property SyncStatus = new Property(8, Integer.class, "syncStatus", false, "SYNC_STATUS");
        public final static Property Uuid = new Property(9, String.class, "uuid", false, "UUID");
        /**
         * Holds the id of the related Resources row; createTable declares no foreign key
         * constraint for it.
         */
        public final static Property ResId = new Property(10, Long.class, "resId", false, "RES_ID");
    };

    /**
     * Set only by the two-argument constructor; with the one-argument form it stays null,
     * attachEntity passes that null on, and getResources on such entities throws DaoException.
     */
    private DaoSession daoSession;

    public ApplicationDao(DaoConfig config) {
        super(config);
    }
    
    public ApplicationDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // "_id" INTEGER PRIMARY KEY makes the id the SQLite row id, so an insert without an id
        // gets one assigned.
        db.execSQL("CREATE TABLE " + constraint + "\"APPLICATION\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"NAME\" TEXT," + // 1: name
                "\"CREATED_AT\" INTEGER," + // 2: createdAt
                "\"DEFAULT_LEADERBOARD_KEY\" TEXT," + // 3: defaultLeaderboardKey
                "\"DESCRIPTION\" TEXT," + // 4: description
                "\"IMAGE_URL\" TEXT," + // 5: imageUrl
                "\"FACEBOOK_OBJECT_ID\" TEXT," + // 6: facebookObjectId
                "\"TWITTER_HANDLE\" TEXT," + // 7: twitterHandle
                "\"SYNC_STATUS\" INTEGER," + // 8: syncStatus
                "\"UUID\" TEXT," + // 9: uuid
                "\"RES_ID\" INTEGER);"); // 10: resId
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"APPLICATION\"";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, Application entity) {
        // Clearing all bindings first is what turns a skipped null field into SQL NULL; without it
        // the slot would keep the previous entity's value.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
 
        java.util.Date createdAt = entity.getCreatedAt();
        if (createdAt != null) {
            // Stored as milliseconds: a createdAt whose getTime() is 1500 binds 1500 at index 3
            // and is read back as new Date(1500).
            stmt.bindLong(3, createdAt.getTime());
        }
 
        String defaultLeaderboardKey = entity.getDefaultLeaderboardKey();
        if (defaultLeaderboardKey != null) {
            stmt.bindString(4, defaultLeaderboardKey);
        }
 
        String description = entity.getDescription();
        if (description != null) {
            stmt.bindString(5, description);
        }
 
        String imageUrl = entity.getImageUrl();
        if (imageUrl != null) {
            stmt.bindString(6, imageUrl);
        }
 
        String facebookObjectId = entity.getFacebookObjectId();
        if (facebookObjectId != null) {
            stmt.bindString(7, facebookObjectId);
        }
 
        String twitterHandle = entity.getTwitterHandle();
        if (twitterHandle != null) {
            stmt.bindString(8, twitterHandle);
        }
 
        Integer syncStatus = entity.getSyncStatus();
        if (syncStatus != null) {
            // The Integer is widened to long for binding; readEntity reads it back with getInt.
            stmt.bindLong(9, syncStatus);
        }
 
        String uuid = entity.getUuid();
        if (uuid != null) {
            stmt.bindString(10, uuid);
        }
 
        Long resId = entity.getResId();
        if (resId != null) {
            stmt.bindLong(11, resId);
        }
    }

    @Override
    protected void attachEntity(Application entity) {
        // Whenever the base class attaches an entity, the session is added here, which is what
        // lets Application resolve its Resources relation.
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the key column at offset + 0, returning null for a NULL id.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public Application readEntity(Cursor cursor, int offset) {
        // Arguments follow the constructor's column order; each column is checked with isNull
        // first so NULL maps to null rather than 0 or an empty string.
        Application entity = new Application( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // name
            cursor.isNull(offset + 2) ? null : new java.util.Date(cursor.getLong(offset + 2)), // createdAt
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // defaultLeaderboardKey
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // description
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // imageUrl
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // facebookObjectId
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // twitterHandle
            cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8), // syncStatus
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // uuid
            cursor.isNull(offset + 10) ? null : cursor.getLong(offset + 10) // resId
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, Application entity, int offset) {
        // Overwrites every field of an existing instance, setting fields to null where columns are
        // NULL, so no stale values remain after a refresh.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setCreatedAt(cursor.isNull(offset + 2) ? null : new java.util.Date(cursor.getLong(offset + 2)));
        entity.setDefaultLeaderboardKey(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setDescription(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setImageUrl(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setFacebookObjectId(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setTwitterHandle(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setSyncStatus(cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8));
        entity.setUuid(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setResId(cursor.isNull(offset + 10) ? null : cursor.getLong(offset + 10));
     }
    
    @Override
    protected Long updateKeyAfterInsert(Application entity, long rowId) {
        // Writes the SQLite-assigned row id back into the entity after insert; the returned value
        // is the key the base class records.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(Application entity) {
        // A null entity yields a null key rather than an exception.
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
