/*
 * Maps AddressFrom objects to the four-column ADDRESS_FROM SQLite table for the greenDAO base
 * class. Properties gives each column's cursor index, field name and column name. createTable and
 * dropTable manage the schema, and bindValues writes an entity into a statement. readKey and the
 * two readEntity methods read the columns back in the same order. After an insert,
 * updateKeyAfterInsert stores the new row id in the entity, and a cached query lists the rows that
 * match a fromAddressId.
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
 * DAO for the AddressFrom entity.
 */
public class AddressFromDao extends AbstractDao<AddressFrom, Long> {

	public static final String TABLENAME = "ADDRESS_FROM";

   /**
     * Properties of entity AddressFrom.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
   public static class Properties {
      /**
       * The first argument is the column's index in the cursor and in readEntity; Id is the
       * primary key and is stored in the "_id" column.
       */
      public final static Property Id = new Property(0, Long.class, "id", true, "_id");
      public final static Property AppUuid = new Property(1, String.class, "appUuid", false, "APP_UUID");
      public final static Property UserUuid = new Property(2, String.class, "userUuid", false, "USER_UUID");
      public final static Property FromAddressId = new Property(3, Long.class, "fromAddressId", false, "FROM_ADDRESS_ID");
   }

   public AddressFromDao(final DaoConfig config) {
      super(config);
   }
	
	public AddressFromDao(final DaoConfig config, final DaoSession daoSession) {
      super(config, daoSession);
   }

   /** Creates the underlying database table. */
   public static void createTable(final SQLiteDatabase db, final boolean ifNotExists) {
      // When ifNotExists is true, calling this on an existing table does nothing instead of
      // failing.
      final String constraint = ifNotExists ? "IF NOT EXISTS " : "";
      db.execSQL("CREATE TABLE " + constraint + "\"ADDRESS_FROM\" (" + //
         "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
         "\"APP_UUID\" TEXT," + // 1: appUuid
         "\"USER_UUID\" TEXT," + // 2: userUuid
         "\"FROM_ADDRESS_ID\" INTEGER);"); // 3: fromAddressId
   }

   /** Drops the underlying database table. */
   public static void dropTable(final SQLiteDatabase db, final boolean ifExists) {
      final String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"ADDRESS_FROM\"";
      db.execSQL(sql);
   }

   @Override
   protected void bindValues(final SQLiteStatement stmt, final AddressFrom entity) {
      // Clearing first means a null field leaves its parameter unbound, which SQLite stores as
      // NULL, so no value from the previous entity carries over on this reused statement.
      stmt.clearBindings();
 
      final Long id = entity.getId();
      // A null id leaves the INTEGER PRIMARY KEY unbound, so SQLite assigns a new row id on
      // insert.
      if (id != null) {
         stmt.bindLong(1, id);
      }
 
      final String appUuid = entity.getAppUuid();
      if (appUuid != null) {
         stmt.bindString(2, appUuid);
      }
 
      final String userUuid = entity.getUserUuid();
      if (userUuid != null) {
         stmt.bindString(3, userUuid);
      }
 
      final Long fromAddressId = entity.getFromAddressId();
      if (fromAddressId != null) {
         stmt.bindLong(4, fromAddressId);
      }
   }

   @Override
   public Long readKey(final Cursor cursor, final int offset) {
      // offset is where this entity's columns start in the cursor, so the same code can read rows
      // whose columns do not begin at index 0.
      return (cursor.isNull(offset + 0)) ? null : cursor.getLong(offset + 0);
   }
	
   /** {@inheritDoc} */
   @Override
   public AddressFrom readEntity(final Cursor cursor, final int offset) {
      final AddressFrom entity = new AddressFrom( //
         (cursor.isNull(offset + 0)) ? null : cursor.getLong(offset + 0), // id
         (cursor.isNull(offset + 1)) ? null : cursor.getString(offset + 1), // appUuid
         (cursor.isNull(offset + 2)) ? null : cursor.getString(offset + 2), // userUuid
         (cursor.isNull(offset + 3)) ? null : cursor.getLong(offset + 3) // fromAddressId
      );
      return entity;
   }
	
   /** {@inheritDoc} */
   @Override
   public void readEntity(final Cursor cursor, final AddressFrom entity, final int offset) {
      entity.setId((cursor.isNull(offset + 0)) ? null : cursor.getLong(offset + 0));
      entity.setAppUuid((cursor.isNull(offset + 1)) ? null : cursor.getString(offset + 1));
      entity.setUserUuid((cursor.isNull(offset + 2)) ? null : cursor.getString(offset + 2));
      entity.setFromAddressId((cursor.isNull(offset + 3)) ? null : cursor.getLong(offset + 3));
   }
	
   /** @inheritdoc */
   @Override
   protected Long updateKeyAfterInsert(final AddressFrom entity, final long rowId) {
      // Writes the row id that the database assigned back into the entity, so the entity and its
      // stored key agree.
      entity.setId(rowId);
      return rowId;
   }
	
   /** @inheritdoc */
   @Override
   public Long getKey(final AddressFrom entity) {
      return (entity != null) ? entity.getId() : null;
   }

   /** @inheritdoc */
   @Override    
   protected boolean isEntityUpdateable() {
      return true;
   }
	
   private Query<AddressFrom> activity_AddressFromListQuery;

   /** Internal query to resolve the "addressFromList" to-many relationship of Activity. */
   public List<AddressFrom> _queryActivity_AddressFromList(final Long fromAddressId) {
      // Building the query under the lock means that callers arriving together for the first time
      // build it only once.
      synchronized (this) {
         if (activity_AddressFromListQuery == null) {
            final QueryBuilder<AddressFrom> queryBuilder = queryBuilder();
            // eq(null) only reserves parameter slot 0; each call fills that slot with setParameter
            // below.
            queryBuilder.where(Properties.FromAddressId.eq(null));
            activity_AddressFromListQuery = queryBuilder.build();
         }
      }
      // forCurrentThread gives the calling thread its own query instance, so setting the parameter
      // does not disturb other threads using the cached query.
      final Query<AddressFrom> query = activity_AddressFromListQuery.forCurrentThread();
      query.setParameter(0, fromAddressId);
      return query.list();
   }
}
