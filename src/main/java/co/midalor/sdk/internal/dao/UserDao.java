/*
 * Maps User objects to the 24-column USER table for greenDAO's AbstractDao, which calls these
 * overrides to insert, load and update rows. bindValues writes each non-null field into a
 * statement slot, the two readEntity methods build or refresh a User from a cursor row, and
 * readKey and getKey give the _id key. Dates are stored as epoch milliseconds and Booleans as 1 or
 * 0, both in INTEGER columns. Property ordinals, DDL column order, bind indexes (ordinal plus one)
 * and cursor offsets follow one order, so a new column must go in at the same position in each
 * place. Entities attached by a DAO built with a session get that session.
 */
package co.midalor.sdk.internal.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table USER.
 * Friends are selected by KIND and joined to USER_APPLICATION on _id in raw SQL (RaveMeCache),
 * so those column names must stay as they are.
*/
public class UserDao extends AbstractDao<User, Long> {

    public static final String TABLENAME = "USER";

    /**
     * Properties of entity User.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinals 0 to 23 are the cursor column positions relative to offset and, plus one, the
         * statement bind indexes; Id is the only primary key property.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Uuid = new Property(1, String.class, "uuid", false, "UUID");
        public final static Property Username = new Property(2, String.class, "username", false, "USERNAME");
        public final static Property DisplayName = new Property(3, String.class, "displayName", false, "DISPLAY_NAME");
        public final static Property Email = new Property(4, String.class, "email", false, "EMAIL");
        public final static Property Name = new Property(5, String.class, "name", false, "NAME");
        public final static Property Gender = new Property(6, String.class, "gender", false, "GENDER");
        /**
         * Birthdate, CreateAt and UpdateAt are Date properties held in INTEGER columns as epoch
         * milliseconds.
         */
        public final static Property Birthdate = new Property(7, java.util.Date.class, "birthdate", false, "BIRTHDATE");
        public final static Property CreateAt = new Property(8, java.util.Date.class, "createAt", false, "CREATE_AT");
        public final static Property UpdateAt = new Property(9, java.util.Date.class, "updateAt", false, "UPDATE_AT");
        public final static Property FbUid = new Property(10, String.class, "fbUid", false, "FB_UID");
        public final static Property TwUid = new Property(11, String.class, "twUid", false, "TW_UID");
        public final static Property GplusUid = new Property(12, String.class, "gplusUid", false, "GPLUS_UID");
        public final static Property ThirdPartyId = new Property(13, String.class, "thirdPartyId", false, "THIRD_PARTY_ID");
        public final static Property ThirdPartySource = new Property(14, String.class, "thirdPartySource", false, "THIRD_PARTY_SOURCE");
        public final static Property PImageUrl = new Property(15, String.class, "pImageUrl", false, "P_IMAGE_URL");
        public final static Property PImageSource = new Property(16, String.class, "pImageSource", false, "P_IMAGE_SOURCE");
        public final static Property UsernameState = new Property(17, String.class, "usernameState", false, "USERNAME_STATE");
        public final static Property State = new Property(18, String.class, "state", false, "STATE");
        /**
         * Booleans map to INTEGER columns holding 1 for true and 0 for false; a null stays NULL.
         */
        public final static Property IsConfirmed = new Property(19, Boolean.class, "isConfirmed", false, "IS_CONFIRMED");
        public final static Property IsHasPassword = new Property(20, Boolean.class, "isHasPassword", false, "IS_HAS_PASSWORD");
        public final static Property SourceGameId = new Property(21, String.class, "sourceGameId", false, "SOURCE_GAME_ID");
        public final static Property SourcePublisherId = new Property(22, String.class, "sourcePublisherId", false, "SOURCE_PUBLISHER_ID");
        public final static Property Kind = new Property(23, Integer.class, "kind", false, "KIND");
    };

    /**
     * Set only by the two-argument constructor; with the config-only constructor it stays null,
     * and attachEntity then hands entities a null session.
     */
    private DaoSession daoSession;

    public UserDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * Session-aware constructor; keeping daoSession here is what lets attachEntity pass it to each
     * User.
     */
    public UserDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // IF NOT EXISTS is added only when ifNotExists is true; without it, creating over an
        // existing USER table makes execSQL throw.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // No column here is declared NOT NULL or given a default, so any field may be stored as
        // NULL; _id aliases the SQLite rowid, so an insert with a null id gets a new one.
        db.execSQL("CREATE TABLE " + constraint + "\"USER\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"UUID\" TEXT," + // 1: uuid
                "\"USERNAME\" TEXT," + // 2: username
                "\"DISPLAY_NAME\" TEXT," + // 3: displayName
                "\"EMAIL\" TEXT," + // 4: email
                "\"NAME\" TEXT," + // 5: name
                "\"GENDER\" TEXT," + // 6: gender
                "\"BIRTHDATE\" INTEGER," + // 7: birthdate
                "\"CREATE_AT\" INTEGER," + // 8: createAt
                "\"UPDATE_AT\" INTEGER," + // 9: updateAt
                "\"FB_UID\" TEXT," + // 10: fbUid
                "\"TW_UID\" TEXT," + // 11: twUid
                "\"GPLUS_UID\" TEXT," + // 12: gplusUid
                "\"THIRD_PARTY_ID\" TEXT," + // 13: thirdPartyId
                "\"THIRD_PARTY_SOURCE\" TEXT," + // 14: thirdPartySource
                "\"P_IMAGE_URL\" TEXT," + // 15: pImageUrl
                "\"P_IMAGE_SOURCE\" TEXT," + // 16: pImageSource
                "\"USERNAME_STATE\" TEXT," + // 17: usernameState
                "\"STATE\" TEXT," + // 18: state
                "\"IS_CONFIRMED\" INTEGER," + // 19: isConfirmed
                "\"IS_HAS_PASSWORD\" INTEGER," + // 20: isHasPassword
                "\"SOURCE_GAME_ID\" TEXT," + // 21: sourceGameId
                "\"SOURCE_PUBLISHER_ID\" TEXT," + // 22: sourcePublisherId
                "\"KIND\" INTEGER);"); // 23: kind
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, dropping a table that is absent makes execSQL throw.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"USER\"";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, User entity) {
        // Without clearing, a reused statement would keep the previous entity's value in any slot
        // this entity leaves null; cleared slots are written as NULL.
        stmt.clearBindings();
 
        // Each field is bound only when it is non-null; a skipped slot stays NULL, so a null id
        // lets SQLite pick the rowid.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String uuid = entity.getUuid();
        if (uuid != null) {
            stmt.bindString(2, uuid);
        }
 
        String username = entity.getUsername();
        if (username != null) {
            stmt.bindString(3, username);
        }
 
        String displayName = entity.getDisplayName();
        if (displayName != null) {
            stmt.bindString(4, displayName);
        }
 
        String email = entity.getEmail();
        if (email != null) {
            stmt.bindString(5, email);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(6, name);
        }
 
        String gender = entity.getGender();
        if (gender != null) {
            stmt.bindString(7, gender);
        }
 
        java.util.Date birthdate = entity.getBirthdate();
        if (birthdate != null) {
            // Stored as milliseconds since the epoch, e.g. a Date of 86400000 ms is bound as
            // 86400000; readEntity rebuilds it with new Date(long), so only the instant is kept.
            stmt.bindLong(8, birthdate.getTime());
        }
 
        java.util.Date createAt = entity.getCreateAt();
        if (createAt != null) {
            stmt.bindLong(9, createAt.getTime());
        }
 
        java.util.Date updateAt = entity.getUpdateAt();
        if (updateAt != null) {
            stmt.bindLong(10, updateAt.getTime());
        }
 
        String fbUid = entity.getFbUid();
        if (fbUid != null) {
            stmt.bindString(11, fbUid);
        }
 
        String twUid = entity.getTwUid();
        if (twUid != null) {
            stmt.bindString(12, twUid);
        }
 
        String gplusUid = entity.getGplusUid();
        if (gplusUid != null) {
            stmt.bindString(13, gplusUid);
        }
 
        String thirdPartyId = entity.getThirdPartyId();
        if (thirdPartyId != null) {
            stmt.bindString(14, thirdPartyId);
        }
 
        String thirdPartySource = entity.getThirdPartySource();
        if (thirdPartySource != null) {
            stmt.bindString(15, thirdPartySource);
        }
 
        String pImageUrl = entity.getPImageUrl();
        if (pImageUrl != null) {
            stmt.bindString(16, pImageUrl);
        }
 
        String pImageSource = entity.getPImageSource();
        if (pImageSource != null) {
            stmt.bindString(17, pImageSource);
        }
 
        String usernameState = entity.getUsernameState();
        if (usernameState != null) {
            stmt.bindString(18, usernameState);
        }
 
        String state = entity.getState();
        if (state != null) {
            stmt.bindString(19, state);
        }
 
        Boolean isConfirmed = entity.getIsConfirmed();
        if (isConfirmed != null) {
            // True binds 1 and false binds 0; readEntity maps any nonzero value back to true.
            stmt.bindLong(20, isConfirmed ? 1l: 0l);
        }
 
        Boolean isHasPassword = entity.getIsHasPassword();
        if (isHasPassword != null) {
            stmt.bindLong(21, isHasPassword ? 1l: 0l);
        }
 
        String sourceGameId = entity.getSourceGameId();
        if (sourceGameId != null) {
            stmt.bindString(22, sourceGameId);
        }
 
        String sourcePublisherId = entity.getSourcePublisherId();
        if (sourcePublisherId != null) {
            stmt.bindString(23, sourcePublisherId);
        }
 
        Integer kind = entity.getKind();
        if (kind != null) {
            // Kind is the 24th and last slot (ordinal 23 plus one); the int is widened to long for
            // binding.
            stmt.bindLong(24, kind);
        }
    }

    @Override
    protected void attachEntity(User entity) {
        // Runs for each entity this DAO attaches, after the base class has done its part, so every
        // attached User carries the session held in daoSession.
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Only column offset+0 is read; a NULL _id gives a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public User readEntity(Cursor cursor, int offset) {
        // offset is the cursor column of this entity's _id, and each field is read at offset plus
        // its ordinal; e.g. with offset 0 email comes from column 4, and with offset 5 from column
        // 9.
        User entity = new User( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // uuid
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // username
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // displayName
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // email
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // name
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // gender
            cursor.isNull(offset + 7) ? null : new java.util.Date(cursor.getLong(offset + 7)), // birthdate
            cursor.isNull(offset + 8) ? null : new java.util.Date(cursor.getLong(offset + 8)), // createAt
            cursor.isNull(offset + 9) ? null : new java.util.Date(cursor.getLong(offset + 9)), // updateAt
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // fbUid
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // twUid
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // gplusUid
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // thirdPartyId
            cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // thirdPartySource
            cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15), // pImageUrl
            cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16), // pImageSource
            cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17), // usernameState
            cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18), // state
            cursor.isNull(offset + 19) ? null : cursor.getShort(offset + 19) != 0, // isConfirmed
            cursor.isNull(offset + 20) ? null : cursor.getShort(offset + 20) != 0, // isHasPassword
            cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21), // sourceGameId
            cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22), // sourcePublisherId
            cursor.isNull(offset + 23) ? null : cursor.getInt(offset + 23) // kind
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, User entity, int offset) {
        // Refreshes an existing object in place, reading the same column positions as the
        // constructor form, so both methods must change together when a column is added.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUuid(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setUsername(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setDisplayName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setEmail(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setName(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setGender(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        // A stored 0 becomes the epoch instant, not null; only a NULL column yields a null Date.
        entity.setBirthdate(cursor.isNull(offset + 7) ? null : new java.util.Date(cursor.getLong(offset + 7)));
        entity.setCreateAt(cursor.isNull(offset + 8) ? null : new java.util.Date(cursor.getLong(offset + 8)));
        entity.setUpdateAt(cursor.isNull(offset + 9) ? null : new java.util.Date(cursor.getLong(offset + 9)));
        entity.setFbUid(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setTwUid(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setGplusUid(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setThirdPartyId(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setThirdPartySource(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setPImageUrl(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setPImageSource(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
        entity.setUsernameState(cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17));
        entity.setState(cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18));
        // getShort(...) != 0 turns 1 into true and 0 into false; a NULL column gives null rather
        // than false.
        entity.setIsConfirmed(cursor.isNull(offset + 19) ? null : cursor.getShort(offset + 19) != 0);
        entity.setIsHasPassword(cursor.isNull(offset + 20) ? null : cursor.getShort(offset + 20) != 0);
        entity.setSourceGameId(cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21));
        entity.setSourcePublisherId(cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22));
        // Kind is read as an int; a NULL KIND yields null, not 0.
        entity.setKind(cursor.isNull(offset + 23) ? null : cursor.getInt(offset + 23));
     }
    
    @Override
    protected Long updateKeyAfterInsert(User entity, long rowId) {
        // Copies the rowid that SQLite returned after an insert into the entity, so an object
        // inserted with a null id holds its new key afterwards, e.g. 12.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(User entity) {
        // A null entity yields a null key instead of throwing; an entity whose id is unset also
        // yields null from getId.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override    
    protected boolean isEntityUpdateable() {
        // true tells AbstractDao that User rows may be updated, not only inserted and read.
        return true;
    }
    
}
