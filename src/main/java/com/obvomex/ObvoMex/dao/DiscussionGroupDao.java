/*
 * Maps DiscussionGroup objects to the DISCUSSION_GROUP table through greenDAO's AbstractDao, keyed
 * by the Long row id, in the same pattern as ChannelDao with two more columns. Dates cross the
 * boundary as milliseconds: bindValues writes Date.getTime() into an INTEGER column, and both
 * readEntity methods wrap the stored long in a new Date. Column positions 0 to 4 must match across
 * createTable, Properties, bindValues and both readers.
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
 * DAO for table DISCUSSION_GROUP.
*/
public class DiscussionGroupDao extends AbstractDao<DiscussionGroup, Long> {

    public static final String TABLENAME = "DISCUSSION_GROUP";

    /**
     * Properties of entity DiscussionGroup.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property ObjectId = new Property(1, String.class, "objectId", false, "OBJECT_ID");
        public final static Property Name = new Property(2, String.class, "name", false, "NAME");
        /**
         * Typed as Date while CREATED_DATE holds milliseconds, as bindValues and readEntity
         * convert.
         */
        public final static Property CreatedDate = new Property(3, Date.class, "createdDate", false, "CREATED_DATE");
        public final static Property CreatedById = new Property(4, String.class, "createdById", false, "CREATED_BY_ID");
    }


    public DiscussionGroupDao(DaoConfig config) {
        super(config);
    }

    public DiscussionGroupDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // CREATED_DATE is INTEGER because dates are stored as epoch milliseconds; OBJECT_ID is the
        // only column declared NOT NULL, and it is also UNIQUE.
        db.execSQL("CREATE TABLE " + constraint + "'DISCUSSION_GROUP' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'OBJECT_ID' TEXT NOT NULL UNIQUE ," + // 1: objectId
                "'NAME' TEXT ," + // 2: name
                "'CREATED_DATE' INTEGER ," + // 3: createdDate
                "'CREATED_BY_ID' TEXT);"); // 4: createdById
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'DISCUSSION_GROUP'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, DiscussionGroup entity) {
        // Clears bindings left by the previous entity, because each nullable field below is
        // skipped when null rather than bound as NULL.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // Bound with no null check to match the NOT NULL column, so objectId must be set before
        // any write.
        stmt.bindString(2, entity.getObjectId());
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(3, name);
        }
 
        Date createdDate = entity.getCreatedDate();
        // Example: a Date 5000 ms after the epoch is bound as 5000, and a null date leaves
        // parameter 4 unbound, which SQLite stores as NULL.
        if (createdDate != null) {
            stmt.bindLong(4, createdDate.getTime());
        }
 
        String createdById = entity.getCreatedById();
        if (createdById != null) {
            stmt.bindString(5, createdById);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Example: offset 2 reads the key from cursor column 2, and NULL gives null.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public DiscussionGroup readEntity(Cursor cursor, int offset) {
        // Reads columns offset+0 to offset+4 in createTable order and checks each nullable one
        // with isNull; a CREATED_DATE of 5000 becomes new Date(5000).
        DiscussionGroup entity = new DiscussionGroup( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getString(offset + 1), // objectId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // name
            cursor.isNull(offset + 3) ? null : new Date(cursor.getLong(offset + 3)), // createdDate
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4) // createdById
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, DiscussionGroup entity, int offset) {
        // Fills an existing entity in place, using the same mapping as the method above.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setObjectId(cursor.getString(offset + 1));
        entity.setName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setCreatedDate(cursor.isNull(offset + 3) ? null : new Date(cursor.getLong(offset + 3)));
        entity.setCreatedById(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
     }

    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(DiscussionGroup entity, long rowId) {
        // Writes the new rowid into the entity and returns it as the key, so an entity inserted
        // with a null id is keyed afterwards.
        entity.setId(rowId);
        return rowId;
    }

    /** @inheritdoc */
    @Override
    public Long getKey(DiscussionGroup entity) {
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
