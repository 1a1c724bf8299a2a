/*
 * Maps UserDiscussionGroup to the USER_DISCUSSION_GROUP SQLite table for greenDAO's AbstractDao,
 * keyed by the Long _id. createTable and dropTable build and remove the table. bindValues writes
 * an entity into an insert or update statement, and readKey and the two readEntity methods turn a
 * cursor row back into one; all of them use the column order 0 to 13 that Properties lists. After
 * an insert, updateKeyAfterInsert copies the new row id into the entity, which getKey then
 * returns.
 */
package com.obvomex.ObvoMex.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Date;

/** 
 * DAO for table USER_DISCUSSION_GROUP.
*/
public class UserDiscussionGroupDao extends AbstractDao<UserDiscussionGroup, Long> {

    /**
     * Table name used by DataContext for its raw delete and update calls.
     */
    public static final String TABLENAME = "USER_DISCUSSION_GROUP";

    /**
     * Properties of entity UserDiscussionGroup.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Each Property's first argument is its column index. It must match the column order in
         * createTable, bindValues (index plus one) and readEntity (offset plus index). The true
         * flag marks _id as the primary key.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property ObjectId = new Property(1, String.class, "objectId", false, "OBJECT_ID");
        public final static Property Name = new Property(2, String.class, "name", false, "NAME");
        public final static Property ImgUrl = new Property(3, String.class, "imgUrl", false, "IMG_URL");
        public final static Property CreatedById = new Property(4, String.class, "createdById", false, "CREATED_BY_ID");
        public final static Property CreatedByUsername = new Property(5, String.class, "createdByUsername", false, "CREATED_BY_USERNAME");
        public final static Property CreatedByFirstName = new Property(6, String.class, "createdByFirstName", false, "CREATED_BY_FIRST_NAME");
        public final static Property CreatedByLastName = new Property(7, String.class, "createdByLastName", false, "CREATED_BY_LAST_NAME");
        public final static Property CreatedByThumb = new Property(8, String.class, "createdByThumb", false, "CREATED_BY_THUMB");
        /**
         * Declared as Date but stored as an INTEGER of epoch milliseconds.
         */
        public final static Property CreatedDate = new Property(9, Date.class, "createdDate", false, "CREATED_DATE");
        public final static Property MessagesCount = new Property(10, int.class, "messagesCount", false, "MESSAGES_COUNT");
        /**
         * Booleans are stored as INTEGER 1 or 0, NOT NULL.
         */
        public final static Property CommentingEnabled = new Property(11, boolean.class, "commentingEnabled", false, "COMMENTING_ENABLED");
        public final static Property LastMessageHasRead = new Property(12, boolean.class, "lastMessageHasRead", false, "LAST_MESSAGE_HAS_READ");
        public final static Property LastUpdateTime = new Property(13, String.class, "lastUpdateTime", false, "LAST_UPDATE_TIME");
    }


    public UserDiscussionGroupDao(DaoConfig config) {
        super(config);
    }

    /**
     * The session variant lets the DAO reach the DaoSession it belongs to.
     */
    public UserDiscussionGroupDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS, so calling it on
        // an existing table does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // OBJECT_ID is NOT NULL UNIQUE, so a plain insert of a second group with the same object
        // id fails; DataContext deletes all rows before inserting a fresh list. The three
        // primitive columns are NOT NULL because their fields cannot hold null.
        db.execSQL("CREATE TABLE " + constraint + "'USER_DISCUSSION_GROUP' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'OBJECT_ID' TEXT NOT NULL UNIQUE ," + // 1: objectId
                "'NAME' TEXT ," + // 2: name
                "'IMG_URL' TEXT ," + // 3: imgUrl
                "'CREATED_BY_ID' TEXT ," + // 4: createdById
                "'CREATED_BY_USERNAME' TEXT ," + // 5: createdByUsername
                "'CREATED_BY_FIRST_NAME' TEXT ," + // 6: createdByFirstName
                "'CREATED_BY_LAST_NAME' TEXT ," + // 7: createdByLastName
                "'CREATED_BY_THUMB' TEXT ," + // 8: createdByThumb
                "'CREATED_DATE' INTEGER ," + // 9: createdDate
                "'MESSAGES_COUNT' INTEGER NOT NULL ," + // 10: messagesCount
                "'COMMENTING_ENABLED' INTEGER NOT NULL ," + // 11: commentingEnabled
                "'LAST_MESSAGE_HAS_READ' INTEGER NOT NULL ," + // 12: lastMessageHasRead
                "'LAST_UPDATE_TIME' TEXT);"); // 13: lastUpdateTime
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, dropping a table that does not exist makes execSQL throw an
        // SQLException.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'USER_DISCUSSION_GROUP'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, UserDiscussionGroup entity) {
        // Statements are reused, so clearing first makes every column skipped below for a null
        // field bind as NULL instead of the previous entity's value.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // A null id is left unbound, so SQLite assigns the next row id for the INTEGER PRIMARY
        // KEY.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // objectId is bound without a null check. The column is NOT NULL and
        // SQLiteStatement.bindString throws IllegalArgumentException on null, so callers must set
        // objectId before an insert or update.
        stmt.bindString(2, entity.getObjectId());
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(3, name);
        }
 
        String imgUrl = entity.getImgUrl();
        if (imgUrl != null) {
            stmt.bindString(4, imgUrl);
        }
 
        String createdById = entity.getCreatedById();
        if (createdById != null) {
            stmt.bindString(5, createdById);
        }
 
        String createdByUsername = entity.getCreatedByUsername();
        if (createdByUsername != null) {
            stmt.bindString(6, createdByUsername);
        }
 
        String createdByFirstName = entity.getCreatedByFirstName();
        if (createdByFirstName != null) {
            stmt.bindString(7, createdByFirstName);
        }
 
        String createdByLastName = entity.getCreatedByLastName();
        if (createdByLastName != null) {
            stmt.bindString(8, createdByLastName);
        }
 
        String createdByThumb = entity.getCreatedByThumb();
        if (createdByThumb != null) {
            stmt.bindString(9, createdByThumb);
        }
 
        Date createdDate = entity.getCreatedDate();
        if (createdDate != null) {
            // Example: a Date 1000 ms after the epoch binds as 1000, and readEntity rebuilds it
            // with new Date(1000).
            stmt.bindLong(10, createdDate.getTime());
        }
        stmt.bindLong(11, entity.getMessagesCount());
        // true binds 1 and false binds 0; readEntity treats any non-zero value as true.
        stmt.bindLong(12, entity.isCommentingEnabled() ? 1L: 0L);
        stmt.bindLong(13, entity.isLastMessageHasRead() ? 1L: 0L);
 
        String lastUpdateTime = entity.getLastUpdateTime();
        if (lastUpdateTime != null) {
            stmt.bindString(14, lastUpdateTime);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor row, so the key is at offset
        // plus 0. A NULL _id gives a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public UserDiscussionGroup readEntity(Cursor cursor, int offset) {
        // Builds a new entity from columns offset to offset plus 13 in constructor order. Nullable
        // columns go through isNull so that NULL becomes null. objectId and the three NOT NULL
        // numeric columns are read directly.
        UserDiscussionGroup entity = new UserDiscussionGroup( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getString(offset + 1), // objectId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // name
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // imgUrl
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // createdById
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // createdByUsername
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // createdByFirstName
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // createdByLastName
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // createdByThumb
            cursor.isNull(offset + 9) ? null : new Date(cursor.getLong(offset + 9)), // createdDate
            cursor.getInt(offset + 10), // messagesCount
            cursor.getShort(offset + 11) != 0, // commentingEnabled
            cursor.getShort(offset + 12) != 0, // lastMessageHasRead
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13) // lastUpdateTime
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, UserDiscussionGroup entity, int offset) {
        // Same mapping as the constructor form, but it overwrites every field of an entity the
        // caller already holds.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setObjectId(cursor.getString(offset + 1));
        entity.setName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setImgUrl(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setCreatedBy(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setCreatedByUsername(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setCreatedByFirstName(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setCreatedByLastName(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setCreatedByThumb(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setCreatedDate(cursor.isNull(offset + 9) ? null : new Date(cursor.getLong(offset + 9)));
        entity.setMessagesCount(cursor.getInt(offset + 10));
        entity.setCommentingEnabled(cursor.getShort(offset + 11) != 0);
        entity.setLastMessageHasRead(cursor.getShort(offset + 12) != 0);
        entity.setLastUpdateTime(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
     }

    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(UserDiscussionGroup entity, long rowId) {
        // For an INTEGER PRIMARY KEY table the SQLite row id is the _id value, so it is stored in
        // the entity and returned as the key.
        entity.setId(rowId);
        return rowId;
    }

    /** @inheritdoc */
    @Override
    public Long getKey(UserDiscussionGroup entity) {
        // A null entity gives a null key instead of throwing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Returning true lets AbstractDao's update methods run on this table;
        // DataContext.updateUserDiscussionGroup relies on updateInTx.
        return true;
    }
    
}
