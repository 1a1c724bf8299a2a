/*
 * Maps LiveChatDiscussionMessage to the LIVE_CHAT_DISCUSSION_MESSAGE table for greenDAO's
 * AbstractDao, keyed by the Long _id column. createTable and dropTable run the DDL. bindValues
 * writes an entity into statement slots 1 to 7, and both readEntity methods read cursor columns
 * offset+0 to offset+6 back. The createTable column order, the Properties ordinals and both
 * directions must therefore stay in step. After an insert, updateKeyAfterInsert copies the new row
 * id into the entity.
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
 * DAO for table LIVE_CHAT_DISCUSSION_MESSAGE.
*/
public class LiveChatDiscussionMessageDao extends AbstractDao<LiveChatDiscussionMessage, Long> {

    public static final String TABLENAME = "LIVE_CHAT_DISCUSSION_MESSAGE";

    /**
     * Properties of entity LiveChatDiscussionMessage.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinals 0 to 6 must match the createTable column order and the readEntity offsets; the
         * true flag marks Id as the primary key.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property ObjectId = new Property(1, String.class, "objectId", false, "OBJECT_ID");
        public final static Property GroupId = new Property(2, String.class, "groupId", false, "GROUP_ID");
        public final static Property Text = new Property(3, String.class, "text", false, "TEXT");
        public final static Property CreatedDate = new Property(4, Date.class, "createdDate", false, "CREATED_DATE");
        public final static Property CreatedById = new Property(5, String.class, "createdById", false, "CREATED_BY_ID");
        public final static Property CreatedByUsername = new Property(6, String.class, "createdByUsername", false, "CREATED_BY_USERNAME");
    }


    public LiveChatDiscussionMessageDao(DaoConfig config) {
        super(config);
    }

    public LiveChatDiscussionMessageDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement reads CREATE TABLE IF NOT EXISTS, so running it
        // against an existing table does nothing instead of raising an SQL error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'LIVE_CHAT_DISCUSSION_MESSAGE' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'OBJECT_ID' TEXT NOT NULL UNIQUE ," + // 1: objectId
                "'GROUP_ID' TEXT ," + // 2: groupId
                "'TEXT' TEXT ," + // 3: text
                "'CREATED_DATE' INTEGER ," + // 4: createdDate
                "'CREATED_BY_ID' TEXT ," + // 5: createdById
                "'CREATED_BY_USERNAME' TEXT);"); // 6: createdByUsername
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false this is a bare DROP TABLE, which errors if the table is absent.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'LIVE_CHAT_DISCUSSION_MESSAGE'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, LiveChatDiscussionMessage entity) {
        // The statement is reused, and a null field skips its bind. Clearing first is what leaves
        // such a slot NULL instead of holding the previous entity's value.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // A null id leaves slot 1 NULL, so SQLite assigns the rowid for this INTEGER PRIMARY KEY
        // column.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // Bound without a null check to match the NOT NULL UNIQUE column, so objectId must be set
        // before any insert or update.
        stmt.bindString(2, entity.getObjectId());
 
        String groupId = entity.getGroupId();
        if (groupId != null) {
            stmt.bindString(3, groupId);
        }
 
        String text = entity.getText();
        if (text != null) {
            stmt.bindString(4, text);
        }
 
        Date createdDate = entity.getCreatedDate();
        if (createdDate != null) {
            // getTime stores epoch milliseconds, for example a Date at 1500 ms stores 1500.
            // readEntity reverses this with new Date(long).
            stmt.bindLong(5, createdDate.getTime());
        }
 
        String createdById = entity.getCreatedById();
        if (createdById != null) {
            stmt.bindString(6, createdById);
        }
 
        String createdByUsername = entity.getCreatedByUsername();
        if (createdByUsername != null) {
            stmt.bindString(7, createdByUsername);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the first of this entity's columns; offset lets a caller read from a cursor
        // whose columns for this entity start later than 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public LiveChatDiscussionMessage readEntity(Cursor cursor, int offset) {
        // objectId is read without an isNull check because its column is NOT NULL. Every other
        // column maps NULL to Java null, so a missing CREATED_DATE gives null rather than a Date
        // at 0.
        LiveChatDiscussionMessage entity = new LiveChatDiscussionMessage( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getString(offset + 1), // objectId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // groupId
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // text
            cursor.isNull(offset + 4) ? null : new Date(cursor.getLong(offset + 4)), // createdDate
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // createdById
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6) // createdByUsername
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, LiveChatDiscussionMessage entity, int offset) {
        // Refills an existing instance in place, using the same column mapping as the
        // constructor-based readEntity; change both together.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setObjectId(cursor.getString(offset + 1));
        entity.setGroupId(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setText(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setCreatedDate(cursor.isNull(offset + 4) ? null : new Date(cursor.getLong(offset + 4)));
        entity.setCreatedById(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setCreatedByUsername(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
     }

    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(LiveChatDiscussionMessage entity, long rowId) {
        // Writes the insert's rowid back into the entity so later updates and deletes address that
        // row.
        entity.setId(rowId);
        return rowId;
    }

    /** @inheritdoc */
    @Override
    public Long getKey(LiveChatDiscussionMessage entity) {
        // A null entity yields a null key instead of an exception.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Returning true lets the base class issue UPDATE statements for these entities.
        return true;
    }
    
}
