/*
 * Maps Resources objects to and from the RESOURCES table, where the primary key is the fourth and
 * last column rather than the first. The Properties ordinals, the CREATE TABLE column list, the
 * statement bind indexes and the cursor offsets all follow that order, so readKey and the readers
 * take the id from position 3. Nullable text columns round-trip as null because bindValues skips
 * them and the readers test isNull before reading.
 */
package co.midalor.sdk.internal.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table RESOURCES.
 * The key is the last column, in the order of the Resources constructor.
*/
public class ResourcesDao extends AbstractDao<Resources, Long> {

    public static final String TABLENAME = "RESOURCES";

    /**
     * Properties of entity Resources.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        public final static Property Icon = new Property(0, String.class, "icon", false, "ICON");
        public final static Property PromoImageUrl = new Property(1, String.class, "promoImageUrl", false, "PROMO_IMAGE_URL");
        public final static Property SmapleImageUrls = new Property(2, String.class, "smapleImageUrls", false, "SMAPLE_IMAGE_URLS");
        /**
         * Id has ordinal 3 and is flagged as the primary key; this position must match the _id
         * column in createTable and offset + 3 in the readers.
         */
        public final static Property Id = new Property(3, Long.class, "id", true, "_id");
    };

    public ResourcesDao(DaoConfig config) {
        super(config);
    }
    
    public ResourcesDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"RESOURCES\" (" + //
                "\"ICON\" TEXT," + // 0: icon
                "\"PROMO_IMAGE_URL\" TEXT," + // 1: promoImageUrl
                "\"SMAPLE_IMAGE_URLS\" TEXT," + // 2: smapleImageUrls
                "\"_id\" INTEGER PRIMARY KEY );"); // 3: id
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"RESOURCES\"";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, Resources entity) {
        // Clearing first makes every skipped null field bind as NULL instead of a value left from
        // a previously bound entity.
        stmt.clearBindings();
 
        String icon = entity.getIcon();
        if (icon != null) {
            stmt.bindString(1, icon);
        }
 
        String promoImageUrl = entity.getPromoImageUrl();
        if (promoImageUrl != null) {
            stmt.bindString(2, promoImageUrl);
        }
 
        String smapleImageUrls = entity.getSmapleImageUrls();
        if (smapleImageUrls != null) {
            stmt.bindString(3, smapleImageUrls);
        }
 
        Long id = entity.getId();
        if (id != null) {
            // Ordinal 3 maps to bind index 4 because statement parameters start at 1.
            stmt.bindLong(4, id);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The offset is where this entity's columns begin in the cursor row, so with offset 0 the
        // key comes from column 3 and with offset 5 from column 8.
        return cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3);
    }    

    @Override
    public Resources readEntity(Cursor cursor, int offset) {
        // Arguments follow the column order, with the id last, matching the Resources constructor
        // used here.
        Resources entity = new Resources( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // icon
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // promoImageUrl
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // smapleImageUrls
            cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3) // id
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, Resources entity, int offset) {
        entity.setIcon(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setPromoImageUrl(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setSmapleImageUrls(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setId(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
     }
    
    @Override
    protected Long updateKeyAfterInsert(Resources entity, long rowId) {
        // Writes the row id SQLite assigned back into the entity, so later update or delete calls
        // find the row.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(Resources entity) {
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
