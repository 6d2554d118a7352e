/*
 * Maps AddressTo objects to the four-column ADDRESS_TO SQLite table for the greenDAO base class.
 * Properties lists each column's cursor index, field name and column name. createTable and
 * dropTable manage the schema, and bindValues writes an entity into a statement. readKey and both
 * readEntity methods read the columns back in the same order. updateKeyAfterInsert saves the new
 * row id into the inserted entity, and a lazily built query lists the rows that match a
 * toAddressId.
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
 * DAO for the AddressTo entity.
 */
public class AddressToDao extends AbstractDao<AddressTo, Long> {

	public static final String TABLENAME = "ADDRESS_TO";

   /**
     * Properties of entity AddressTo.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
   public static class Properties {
      /**
       * The index argument must match the column position used by bindValues minus one and by
       * readEntity; Id maps to the "_id" primary key.
       */
      public final static Property Id = new Property(0, Long.class, "id", true, "_id");
      public final static Property AppUuid = new Property(1, String.class, "appUuid", false, "APP_UUID");
      public final static Property UserUuid = new Property(2, String.class, "userUuid", false, "USER_UUID");
      public final static Property ToAddressId = new Property(3, Long.class, "toAddressId", false, "TO_ADDRESS_ID");
   }

   public AddressToDao(final DaoConfig config) {
      super(config);
   }
	
	public AddressToDao(final DaoConfig config, final DaoSession daoSession) {
      super(config, daoSession);
   }

   /** Creates the underlying database table. */
   public static void createTable(final SQLiteDatabase db, final boolean ifNotExists) {
      // If ifNotExists is false and the table already exists, SQLite rejects the statement.
      final String constraint = ifNotExists ? "IF NOT EXISTS " : "";
      db.execSQL("CREATE TABLE " + constraint + "\"ADDRESS_TO\" (" + //
         "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
         "\"APP_UUID\" TEXT," + // 1: appUuid
         "\"USER_UUID\" TEXT," + // 2: userUuid
         "\"TO_ADDRESS_ID\" INTEGER);"); // 3: toAddressId
   }

   /** Drops the underlying database table. */
   public static void dropTable(final SQLiteDatabase db, final boolean ifExists) {
      final String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"ADDRESS_TO\"";
      db.execSQL(sql);
   }

   @Override
   protected void bindValues(final SQLiteStatement stmt, final AddressTo entity) {
      // The statement is reused, so clearing it keeps a null field from inheriting the previous
      // entity's value; an unbound parameter is stored as NULL.
      stmt.clearBindings();
 
      final Long id = entity.getId();
      // Without an id the primary key is left unbound, and SQLite then chooses the row id on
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
 
      final Long toAddressId = entity.getToAddressId();
      if (toAddressId != null) {
         stmt.bindLong(4, toAddressId);
      }
   }

   @Override
   public Long readKey(final Cursor cursor, final int offset) {
      // Adding offset to each index lets this read the entity's columns when they do not start at
      // position 0 of the cursor.
      return (cursor.isNull(offset + 0)) ? null : cursor.getLong(offset + 0);
   }
	
   /** {@inheritDoc} */
   @Override
   public AddressTo readEntity(final Cursor cursor, final int offset) {
      final AddressTo entity = new AddressTo( //
         (cursor.isNull(offset + 0)) ? null : cursor.getLong(offset + 0), // id
         (cursor.isNull(offset + 1)) ? null : cursor.getString(offset + 1), // appUuid
         (cursor.isNull(offset + 2)) ? null : cursor.getString(offset + 2), // userUuid
         (cursor.isNull(offset + 3)) ? null : cursor.getLong(offset + 3) // toAddressId
      );
      return entity;
   }
	
   /** {@inheritDoc} */
   @Override
   public void readEntity(final Cursor cursor, final AddressTo entity, final int offset) {
      entity.setId((cursor.isNull(offset + 0)) ? null : cursor.getLong(offset + 0));
      entity.setAppUuid((cursor.isNull(offset + 1)) ? null : cursor.getString(offset + 1));
      entity.setUserUuid((cursor.isNull(offset + 2)) ? null : cursor.getString(offset + 2));
      entity.setToAddressId((cursor.isNull(offset + 3)) ? null : cursor.getLong(offset + 3));
   }
	
   /** @inheritdoc */
   @Override
   protected Long updateKeyAfterInsert(final AddressTo entity, final long rowId) {
      // Copies the database-assigned row id into the entity so that later updates and deletes find
      // the row.
      entity.setId(rowId);
      return rowId;
   }
	
   /** @inheritdoc */
   @Override
   public Long getKey(final AddressTo entity) {
      return (entity != null) ? entity.getId() : null;
   }

   /** @inheritdoc */
   @Override    
   protected boolean isEntityUpdateable() {
      return true;
   }
	
   private Query<AddressTo> activity_AddressToListQuery;

   /** Internal query to resolve the "addressToList" to-many relationship of Activity. */
   public List<AddressTo> _queryActivity_AddressToList(final Long toAddressId) {
      // The lock makes lazy creation happen once, even when several threads call this at the same
      // time.
      synchronized (this) {
         if (activity_AddressToListQuery == null) {
            final QueryBuilder<AddressTo> queryBuilder = queryBuilder();
            // The null is a placeholder for parameter 0, which setParameter replaces on every
            // call.
            queryBuilder.where(Properties.ToAddressId.eq(null));
            activity_AddressToListQuery = queryBuilder.build();
         }
      }
      // Each thread gets its own copy of the query, so the parameter set here does not leak into
      // another thread's call.
      final Query<AddressTo> query = activity_AddressToListQuery.forCurrentThread();
      query.setParameter(0, toAddressId);
      return query.list();
   }
}
