/*
 * Maps ManualAds to the MANUAL_ADS table for greenDAO, keyed by _id. Unlike the nullable text
 * columns in the other tables, three columns here are NOT NULL primitives. They are always bound
 * and read back without isNull checks. Slot numbers in bindValues are each column's ordinal plus
 * one.
 */
package com.obvomex.ObvoMex.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table MANUAL_ADS.
*/
public class ManualAdsDao extends AbstractDao<ManualAds, Long> {

    public static final String TABLENAME = "MANUAL_ADS";

    /**
     * Properties of entity ManualAds.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property ObjectId = new Property(1, String.class, "objectId", false, "OBJECT_ID");
        /**
         * Typed int.class because the entity fields are primitives, which is why the columns are
         * NOT NULL.
         */
        public final static Property LikeCount = new Property(2, int.class, "likeCount", false, "LIKE_COUNT");
        public final static Property CommentCount = new Property(3, int.class, "commentCount", false, "COMMENT_COUNT");
        public final static Property LikedByMainUser = new Property(4, boolean.class, "likedByMainUser", false, "LIKED_BY_MAIN_USER");
    }


    public ManualAdsDao(DaoConfig config) {
        super(config);
    }

    public ManualAdsDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // OBJECT_ID is UNIQUE, so inserting a second row with an objectId already stored fails
        // with a constraint error.
        db.execSQL("CREATE TABLE " + constraint + "'MANUAL_ADS' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'OBJECT_ID' TEXT NOT NULL UNIQUE ," + // 1: objectId
                "'LIKE_COUNT' INTEGER NOT NULL ," + // 2: likeCount
                "'COMMENT_COUNT' INTEGER NOT NULL ," + // 3: commentCount
                "'LIKED_BY_MAIN_USER' INTEGER NOT NULL);"); // 4: likedByMainUser
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'MANUAL_ADS'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, ManualAds entity) {
        // Clears values left from the previous use of this reused statement before binding.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // A null id leaves slot 1 NULL, so SQLite assigns the rowid.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindString(2, entity.getObjectId());
        // The int counts are widened to long for bindLong and always bound, since primitives
        // cannot be null.
        stmt.bindLong(3, entity.getLikeCount());
        stmt.bindLong(4, entity.getCommentCount());
        // The boolean is stored as an integer, for example true becomes 1 and false becomes 0.
        stmt.bindLong(5, entity.isLikedByMainUser() ? 1L: 0L);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public ManualAds readEntity(Cursor cursor, int offset) {
        // getShort(offset+4) != 0 turns a stored 1 back into true and 0 into false; any other
        // non-zero value also reads as true.
        ManualAds entity = new ManualAds( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getString(offset + 1), // objectId
            cursor.getInt(offset + 2), // likeCount
            cursor.getInt(offset + 3), // commentCount
            cursor.getShort(offset + 4) != 0 // likedByMainUser
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, ManualAds entity, int offset) {
        // Refills an existing instance with the same mapping as the constructor form; keep the two
        // in step.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setObjectId(cursor.getString(offset + 1));
        entity.setLikeCount(cursor.getInt(offset + 2));
        entity.setCommentCount(cursor.getInt(offset + 3));
        entity.setLikedByMainUser(cursor.getShort(offset + 4) != 0);
     }

    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(ManualAds entity, long rowId) {
        // Copies the insert's rowid into the entity so it can be updated or deleted later.
        entity.setId(rowId);
        return rowId;
    }

    /** @inheritdoc */
    @Override
    public Long getKey(ManualAds entity) {
        // A null entity gives a null key rather than an exception.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Allows the base class to run updates for this entity.
        return true;
    }
    
}
