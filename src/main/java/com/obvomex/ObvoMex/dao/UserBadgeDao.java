/*
 * Maps UserBadge objects to rows of USER_BADGE for greenDAO's AbstractDao. bindValues writes an
 * object into a statement, readKey and both readEntity forms read rows back, and
 * updateKeyAfterInsert stores the rowid SQLite assigns in the object's id. All of them share the
 * column order _id, USER_ID, BADGE_ID, which is bind index 1 to 3 and cursor offset + 0 to + 2.
 */
package com.obvomex.ObvoMex.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table USER_BADGE.
*/
public class UserBadgeDao extends AbstractDao<UserBadge, Long> {

    public static final String TABLENAME = "USER_BADGE";

    /**
     * Properties of entity UserBadge.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property UserId = new Property(1, String.class, "userId", false, "USER_ID");
        public final static Property BadgeId = new Property(2, String.class, "badgeId", false, "BADGE_ID");
    }


    public UserBadgeDao(DaoConfig config) {
        super(config);
    }

    public UserBadgeDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Neither text column is UNIQUE, so the same user and badge pair can be stored more than
        // once; _id as INTEGER PRIMARY KEY is the rowid.
        db.execSQL("CREATE TABLE " + constraint + "'USER_BADGE' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'USER_ID' TEXT NOT NULL ," + // 1: userId
                "'BADGE_ID' TEXT NOT NULL);"); // 2: badgeId
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'USER_BADGE'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, UserBadge entity) {
        // Clearing first leaves index 1 as NULL when id is null, so SQLite assigns the rowid.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // userId and badgeId must be set, because bindString does not accept null and both columns
        // are NOT NULL.
        stmt.bindString(2, entity.getUserId());
        stmt.bindString(3, entity.getBadgeId());
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is the index of this entity's first column in the cursor, and a NULL _id gives a
        // null key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public UserBadge readEntity(Cursor cursor, int offset) {
        UserBadge entity = new UserBadge( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getString(offset + 1), // userId
            cursor.getString(offset + 2) // badgeId
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, UserBadge entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUserId(cursor.getString(offset + 1));
        entity.setBadgeId(cursor.getString(offset + 2));
     }

    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(UserBadge entity, long rowId) {
        // Writes the new rowid into the object so getKey returns it afterwards; for example, the
        // first row of an empty table gets 1.
        entity.setId(rowId);
        return rowId;
    }

    /** @inheritdoc */
    @Override
    public Long getKey(UserBadge entity) {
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
