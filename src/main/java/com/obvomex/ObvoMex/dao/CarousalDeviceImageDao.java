/*
 * Maps CarousalDeviceImage to the CAROUSAL_DEVICE_IMAGE table through greenDAO's AbstractDao,
 * keyed by the Long _id. The Properties ordinals, createTable column order, bindValues indexes 1
 * to 4 and the readEntity offsets 0 to 3 all describe the same four columns in the same order.
 * Editing one without the others misreads or misbinds rows.
 */
package com.obvomex.ObvoMex.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table CAROUSAL_DEVICE_IMAGE.
*/
public class CarousalDeviceImageDao extends AbstractDao<CarousalDeviceImage, Long> {

    /**
     * This is the same name the CREATE and DROP statements spell out; keep them in step.
     */
    public static final String TABLENAME = "CAROUSAL_DEVICE_IMAGE";

    /**
     * Properties of entity CarousalDeviceImage.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Each entry gives the ordinal, Java property and column; ordinals follow createTable's
         * column order and the readEntity offsets.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property ObjectId = new Property(1, String.class, "objectId", false, "OBJECT_ID");
        public final static Property ImageUrl = new Property(2, String.class, "imageUrl", false, "IMAGE_URL");
        public final static Property LocalPath = new Property(3, String.class, "localPath", false, "LOCAL_PATH");
    }


    public CarousalDeviceImageDao(DaoConfig config) {
        super(config);
    }

    public CarousalDeviceImageDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // _id INTEGER PRIMARY KEY aliases the rowid. OBJECT_ID is NOT NULL and UNIQUE, so two
        // images with one objectId cannot both be stored, while IMAGE_URL and LOCAL_PATH accept
        // NULL.
        db.execSQL("CREATE TABLE " + constraint + "'CAROUSAL_DEVICE_IMAGE' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'OBJECT_ID' TEXT NOT NULL UNIQUE ," + // 1: objectId
                "'IMAGE_URL' TEXT ," + // 2: imageUrl
                "'LOCAL_PATH' TEXT);"); // 3: localPath
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // Without ifExists, dropping a table that does not exist makes execSQL throw an
        // SQLiteException.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'CAROUSAL_DEVICE_IMAGE'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, CarousalDeviceImage entity) {
        // One statement can be rebound per entity, so clearing it first keeps a null imageUrl or
        // localPath as NULL rather than the previous image's value.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // A null objectId makes bindString throw IllegalArgumentException, in line with the NOT
        // NULL column.
        stmt.bindString(2, entity.getObjectId());
 
        String imageUrl = entity.getImageUrl();
        if (imageUrl != null) {
            stmt.bindString(3, imageUrl);
        }
 
        String localPath = entity.getLocalPath();
        if (localPath != null) {
            stmt.bindString(4, localPath);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is the cursor index where this entity's columns start; the key is null when that
        // cell is NULL.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public CarousalDeviceImage readEntity(Cursor cursor, int offset) {
        CarousalDeviceImage entity = new CarousalDeviceImage( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getString(offset + 1), // objectId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // imageUrl
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3) // localPath
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, CarousalDeviceImage entity, int offset) {
        // Refreshes every field of an object already held, without creating a new instance.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setObjectId(cursor.getString(offset + 1));
        entity.setImageUrl(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setLocalPath(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
     }

    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(CarousalDeviceImage entity, long rowId) {
        // The returned rowId equals _id, and storing it lets later updates and deletes address
        // this row.
        entity.setId(rowId);
        return rowId;
    }

    /** @inheritdoc */
    @Override
    public Long getKey(CarousalDeviceImage entity) {
        // A null entity yields a null key rather than an exception.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        return true;
    }
    
}
