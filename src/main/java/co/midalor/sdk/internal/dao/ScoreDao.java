/*
 * Maps Score objects to and from the SCORE table and answers the query behind
 * LeaderboardView.getScoreList. The binding and reading methods share one column order, fixed by
 * the Properties ordinals and createTable, with the id first and LEADERBOARD_VIEW_ID last.
 * _queryLeaderboardView_ScoreList builds its query once and keeps it in
 * leaderboardView_ScoreListQuery. Each call gets a per-thread copy with the view id filled in, so
 * a LeaderboardView's scores are the rows whose LEADERBOARD_VIEW_ID equals its id.
 */
package co.midalor.sdk.internal.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.query.Query;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

/** 
 * DAO for table SCORE.
*/
public class ScoreDao extends AbstractDao<Score, Long> {

    public static final String TABLENAME = "SCORE";

    /**
     * Properties of entity Score.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property UserUuid = new Property(1, String.class, "userUuid", false, "USER_UUID");
        public final static Property UserDisplayName = new Property(2, String.class, "userDisplayName", false, "USER_DISPLAY_NAME");
        public final static Property UserProfileImageUrl = new Property(3, String.class, "userProfileImageUrl", false, "USER_PROFILE_IMAGE_URL");
        public final static Property Score = new Property(4, Integer.class, "score", false, "SCORE");
        public final static Property Position = new Property(5, Integer.class, "position", false, "POSITION");
        /**
         * Links a score to a LeaderboardView by that view's id; the relation query filters on this
         * column.
         */
        public final static Property LeaderboardViewId = new Property(6, Long.class, "leaderboardViewId", false, "LEADERBOARD_VIEW_ID");
    };

    /**
     * Built lazily by the first relation query and reused afterwards; the null check that creates
     * it runs under this DAO's lock.
     */
    private Query<Score> leaderboardView_ScoreListQuery;

    public ScoreDao(DaoConfig config) {
        super(config);
    }
    
    public ScoreDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"SCORE\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"USER_UUID\" TEXT," + // 1: userUuid
                "\"USER_DISPLAY_NAME\" TEXT," + // 2: userDisplayName
                "\"USER_PROFILE_IMAGE_URL\" TEXT," + // 3: userProfileImageUrl
                "\"SCORE\" INTEGER," + // 4: score
                "\"POSITION\" INTEGER," + // 5: position
                "\"LEADERBOARD_VIEW_ID\" INTEGER);"); // 6: leaderboardViewId
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"SCORE\"";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, Score entity) {
        // Cleared first so every null field skipped below is written as NULL rather than a value
        // from an earlier entity.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String userUuid = entity.getUserUuid();
        if (userUuid != null) {
            stmt.bindString(2, userUuid);
        }
 
        String userDisplayName = entity.getUserDisplayName();
        if (userDisplayName != null) {
            stmt.bindString(3, userDisplayName);
        }
 
        String userProfileImageUrl = entity.getUserProfileImageUrl();
        if (userProfileImageUrl != null) {
            stmt.bindString(4, userProfileImageUrl);
        }
 
        Integer score = entity.getScore();
        if (score != null) {
            // score and position are Integer values bound as long and read back with getInt, so
            // they round-trip for any int.
            stmt.bindLong(5, score);
        }
 
        Integer position = entity.getPosition();
        if (position != null) {
            stmt.bindLong(6, position);
        }
 
        Long leaderboardViewId = entity.getLeaderboardViewId();
        if (leaderboardViewId != null) {
            stmt.bindLong(7, leaderboardViewId);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the first of this entity's columns, at the given cursor offset.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public Score readEntity(Cursor cursor, int offset) {
        // Each column is read as null when it is NULL, so an entity read back keeps the same unset
        // fields it was saved with.
        Score entity = new Score( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // userUuid
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // userDisplayName
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // userProfileImageUrl
            cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4), // score
            cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5), // position
            cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6) // leaderboardViewId
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, Score entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUserUuid(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setUserDisplayName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setUserProfileImageUrl(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setScore(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
        entity.setPosition(cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5));
        entity.setLeaderboardViewId(cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6));
     }
    
    @Override
    protected Long updateKeyAfterInsert(Score entity, long rowId) {
        // Stores the SQLite row id assigned on insert into the entity, so its id is set once the
        // insert finishes.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(Score entity) {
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
    
    /** Internal query to resolve the "scoreList" to-many relationship of LeaderboardView. */
    public List<Score> _queryLeaderboardView_ScoreList(Long leaderboardViewId) {
        synchronized (this) {
            // Checked inside the lock so that two threads calling at once build the query only
            // once.
            if (leaderboardView_ScoreListQuery == null) {
                QueryBuilder<Score> queryBuilder = queryBuilder();
                // null is only a placeholder for the single parameter; each call replaces it
                // through setParameter(0, ...).
                queryBuilder.where(Properties.LeaderboardViewId.eq(null));
                leaderboardView_ScoreListQuery = queryBuilder.build();
            }
        }
        // forCurrentThread returns a copy for the calling thread, so setting the parameter here
        // does not disturb a query running on another thread.
        Query<Score> query = leaderboardView_ScoreListQuery.forCurrentThread();
        query.setParameter(0, leaderboardViewId);
        // Returns every Score with that view id, loaded fully into a list, or an empty list when
        // none match.
        return query.list();
    }
}
