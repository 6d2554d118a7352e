/*
 * Maps LeaderboardView objects to rows of the LEADERBOARD_VIEW table in SQLite, with a Long id as
 * the key. Properties fixes each field's ordinal and column name. createTable lays out the columns
 * in that same order, bindValues writes fields to statement slots at ordinal plus one, and both
 * readEntity methods read cursor columns at offset plus ordinal. A change to any column must be
 * made in all four places, or values land in the wrong fields. The greenDAO base class drives
 * these methods during insert, update and load.
 */
package co.midalor.sdk.internal.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table LEADERBOARD_VIEW.
*/
public class LeaderboardViewDao extends AbstractDao<LeaderboardView, Long> {

    public static final String TABLENAME = "LEADERBOARD_VIEW";

    /**
     * Properties of entity LeaderboardView.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The arguments are ordinal, Java type, field name, whether it is the primary key, and
         * column name. The ordinal is the column's position in the table and in every cursor this
         * DAO reads.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property LeaderboardKey = new Property(1, String.class, "leaderboardKey", false, "LEADERBOARD_KEY");
        public final static Property QPage = new Property(2, Integer.class, "qPage", false, "Q_PAGE");
        public final static Property QPageSize = new Property(3, Integer.class, "qPageSize", false, "Q_PAGE_SIZE");
        public final static Property QUserUuid = new Property(4, String.class, "qUserUuid", false, "Q_USER_UUID");
        public final static Property QIsFriends = new Property(5, Boolean.class, "qIsFriends", false, "Q_IS_FRIENDS");
        public final static Property QAdjacent = new Property(6, Integer.class, "qAdjacent", false, "Q_ADJACENT");
        public final static Property QScore = new Property(7, Integer.class, "qScore", false, "Q_SCORE");
    };

    /**
     * Null when the one-argument constructor is used, in which case attachEntity passes null to
     * each entity.
     */
    private DaoSession daoSession;


    public LeaderboardViewDao(DaoConfig config) {
        super(config);
    }
    
    public LeaderboardViewDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // _id INTEGER PRIMARY KEY makes the column an alias for SQLite's rowid, so inserting with
        // a null id lets SQLite choose the key. The Boolean field is stored as INTEGER 0 or 1.
        db.execSQL("CREATE TABLE " + constraint + "\"LEADERBOARD_VIEW\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"LEADERBOARD_KEY\" TEXT," + // 1: leaderboardKey
                "\"Q_PAGE\" INTEGER," + // 2: qPage
                "\"Q_PAGE_SIZE\" INTEGER," + // 3: qPageSize
                "\"Q_USER_UUID\" TEXT," + // 4: qUserUuid
                "\"Q_IS_FRIENDS\" INTEGER," + // 5: qIsFriends
                "\"Q_ADJACENT\" INTEGER," + // 6: qAdjacent
                "\"Q_SCORE\" INTEGER);"); // 7: qScore
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"LEADERBOARD_VIEW\"";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, LeaderboardView entity) {
        // Earlier bindings are cleared first because the statement may be reused. A null field is
        // skipped below and must stay NULL rather than keep the previous entity's value.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // Binding slots are 1-based, so each field goes to its ordinal plus one. A null id
            // leaves slot 1 NULL, for SQLite to fill.
            stmt.bindLong(1, id);
        }
 
        String leaderboardKey = entity.getLeaderboardKey();
        if (leaderboardKey != null) {
            stmt.bindString(2, leaderboardKey);
        }
 
        Integer qPage = entity.getQPage();
        if (qPage != null) {
            stmt.bindLong(3, qPage);
        }
 
        Integer qPageSize = entity.getQPageSize();
        if (qPageSize != null) {
            stmt.bindLong(4, qPageSize);
        }
 
        String qUserUuid = entity.getQUserUuid();
        if (qUserUuid != null) {
            stmt.bindString(5, qUserUuid);
        }
 
        Boolean qIsFriends = entity.getQIsFriends();
        if (qIsFriends != null) {
            // Example: true binds 1 and false binds 0. readEntity turns any non-zero value back
            // into true.
            stmt.bindLong(6, qIsFriends ? 1l: 0l);
        }
 
        Integer qAdjacent = entity.getQAdjacent();
        if (qAdjacent != null) {
            stmt.bindLong(7, qAdjacent);
        }
 
        Integer qScore = entity.getQScore();
        if (qScore != null) {
            stmt.bindLong(8, qScore);
        }
    }

    @Override
    protected void attachEntity(LeaderboardView entity) {
        // The base call attaches the entity to this DAO first (in greenDAO, by putting it in the
        // identity scope under its key). The entity then gets this DAO's session.
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor, and the key is the first of
        // them.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public LeaderboardView readEntity(Cursor cursor, int offset) {
        // Example: with offset 0, qScore comes from column 7; with offset 3, as when these columns
        // follow three others, it comes from column 10. A NULL column yields null, never 0.
        LeaderboardView entity = new LeaderboardView( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // leaderboardKey
            cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2), // qPage
            cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3), // qPageSize
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // qUserUuid
            cursor.isNull(offset + 5) ? null : cursor.getShort(offset + 5) != 0, // qIsFriends
            cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6), // qAdjacent
            cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7) // qScore
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, LeaderboardView entity, int offset) {
        // Overwrites every field of an existing object in place. Fields whose column is NULL are
        // set to null.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setLeaderboardKey(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setQPage(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setQPageSize(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
        entity.setQUserUuid(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setQIsFriends(cursor.isNull(offset + 5) ? null : cursor.getShort(offset + 5) != 0);
        entity.setQAdjacent(cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6));
        entity.setQScore(cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7));
     }
    
    @Override
    protected Long updateKeyAfterInsert(LeaderboardView entity, long rowId) {
        // rowId is what SQLite returned for the insert. Because _id aliases the rowid, it is the
        // new primary key, and it is written back so the object can later be updated or deleted by
        // id.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(LeaderboardView entity) {
        // A null entity yields a null key instead of throwing.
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
