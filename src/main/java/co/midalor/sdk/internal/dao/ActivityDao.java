/*
 * Maps Activity objects to rows of the ACTIVITY table through greenDAO's AbstractDao, which calls
 * the overrides here to bind values for writes and to build or refill entities from cursors.
 * Column positions are fixed by Properties and must agree with the CREATE TABLE column order, the
 * 1-based bind indices and the 0-based cursor offsets. Entities passed through attachEntity
 * receive this DAO's session so their address lists can be resolved later. A lazily built, cached
 * query serves the user-to-activities relation by filtering on USER_ID.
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
 * DAO for table ACTIVITY.
*/
public class ActivityDao extends AbstractDao<Activity, Long> {

    public static final String TABLENAME = "ACTIVITY";

    /**
     * Properties of entity Activity.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property UserId = new Property(1, Long.class, "userId", false, "USER_ID");
    };

    /**
     * Set only by the two-argument constructor; with the one-argument form it stays null, and
     * attachEntity then hands entities a null session.
     */
    private DaoSession daoSession;

    /**
     * Built on the first relation lookup and reused afterwards; creation is guarded by
     * synchronized(this) so only one instance is ever stored.
     */
    private Query<Activity> user_ActivityListQuery;

    public ActivityDao(DaoConfig config) {
        super(config);
    }
    
    public ActivityDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"ACTIVITY\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"USER_ID\" INTEGER);"); // 1: userId
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"ACTIVITY\"";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, Activity entity) {
        // Clearing first makes a null id or userId go in as SQL NULL instead of a value left bound
        // from the previous use of this statement.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // "_id" is INTEGER PRIMARY KEY, so leaving it unbound on insert lets SQLite assign the
            // row id, which updateKeyAfterInsert then writes back.
            stmt.bindLong(1, id);
        }
 
        Long userId = entity.getUserId();
        if (userId != null) {
            stmt.bindLong(2, userId);
        }
    }

    @Override
    protected void attachEntity(Activity entity) {
        super.attachEntity(entity);
        // Gives the entity the session that getAddressFromList and getAddressToList need to reach
        // their DAOs; without it those getters throw DaoException.
        entity.__setDaoSession(daoSession);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is the index of this entity's first column in the cursor row, so the id sits at
        // offset + 0 and userId at offset + 1.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public Activity readEntity(Cursor cursor, int offset) {
        Activity entity = new Activity( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1) // userId
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, Activity entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUserId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
     }
    
    @Override
    protected Long updateKeyAfterInsert(Activity entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(Activity entity) {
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
    
    /** Internal query to resolve the "activityList" to-many relationship of User. */
    public List<Activity> _queryUser_ActivityList(Long userId) {
        synchronized (this) {
            if (user_ActivityListQuery == null) {
                QueryBuilder<Activity> queryBuilder = queryBuilder();
                // The null here is only a placeholder; setParameter below replaces it with the
                // caller's userId on each run.
                queryBuilder.where(Properties.UserId.eq(null));
                user_ActivityListQuery = queryBuilder.build();
            }
        }
        // forCurrentThread yields a query instance for the calling thread, so setting its
        // parameter does not disturb other threads sharing the cached query.
        Query<Activity> query = user_ActivityListQuery.forCurrentThread();
        query.setParameter(0, userId);
        return query.list();
    }
}
