/*
 * Maps Interaction entities to rows of a 32-column SQLite table through greenDAO's AbstractDao.
 * createTable and dropTable manage the schema. bindValues writes an entity into a prepared
 * statement by 1-based parameter index, and the two readEntity methods read it back from a cursor
 * by column offset, so the Properties ordinals, the CREATE TABLE column order, the bind indices
 * and the cursor offsets must all stay aligned. After an insert, updateKeyAfterInsert copies the
 * new row id into the entity, and getKey and readKey expose that id as the key.
 * CheckIsDataAlreadyInDBorNot reports whether any row holds a given value in a named column, and
 * accepts only names of this table's columns.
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
 * DAO for table "INTERACTION".
*/
public class InteractionDao extends AbstractDao<Interaction, Long> {

    public static final String TABLENAME = "INTERACTION";

    /**
     * Properties of entity Interaction.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Each Property's first argument is its ordinal, which is the cursor offset the readers
         * add to their base offset and one less than the parameter index bindValues uses. For
         * example, ThreadSlug has ordinal 31, is read at offset + 31 and is bound at index 32. Id
         * is the only primary-key property and maps to the "_id" column.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property CreateDate = new Property(1, java.util.Date.class, "createDate", false, "CREATE_DATE");
        public final static Property UserPoints = new Property(2, double.class, "userPoints", false, "USER_POINTS");
        public final static Property V = new Property(3, int.class, "v", false, "V");
        public final static Property ObjectId = new Property(4, String.class, "objectId", false, "OBJECT_ID");
        public final static Property Quantity = new Property(5, double.class, "quantity", false, "QUANTITY");
        public final static Property Milestone = new Property(6, int.class, "milestone", false, "MILESTONE");
        public final static Property Type = new Property(7, int.class, "type", false, "TYPE");
        public final static Property Action = new Property(8, int.class, "action", false, "ACTION");
        public final static Property HasRead = new Property(9, boolean.class, "hasRead", false, "HAS_READ");
        public final static Property MessageId = new Property(10, String.class, "messageId", false, "MESSAGE_ID");
        public final static Property Comment = new Property(11, String.class, "comment", false, "COMMENT");
        public final static Property GroupId = new Property(12, String.class, "groupId", false, "GROUP_ID");
        public final static Property GroupName = new Property(13, String.class, "groupName", false, "GROUP_NAME");
        public final static Property CreatedById = new Property(14, String.class, "createdById", false, "CREATED_BY_ID");
        public final static Property InteractedWithId = new Property(15, String.class, "interactedWithId", false, "INTERACTED_WITH_ID");
        public final static Property SwagId = new Property(16, String.class, "swagId", false, "SWAG_ID");
        public final static Property SwagTitle = new Property(17, String.class, "swagTitle", false, "SWAG_TITLE");
        public final static Property SwagSku = new Property(18, String.class, "swagSku", false, "SWAG_SKU");
        public final static Property CreatedByUsername = new Property(19, String.class, "createdByUsername", false, "CREATED_BY_USERNAME");
        public final static Property InteractedWithUsername = new Property(20, String.class, "interactedWithUsername", false, "INTERACTED_WITH_USERNAME");
        public final static Property Text = new Property(21, String.class, "text", false, "TEXT");
        public final static Property ALTID = new Property(22, String.class, "alt_id", false, "ALT_ID");
        public final static Property CreatedByFirstName = new Property(23, String.class, "createdByFirstName", false, "CREATED_BY_FIRSTNAME");
        public final static Property CreatedByLastName = new Property(24, String.class, "createdByLastName", false, "CREATED_BY_LASTNAME");
        public final static Property InteractedWithFirstName = new Property(25, String.class, "interactedWithFirstName", false, "INTERACTED_WITH_FIRSTNAME");
        public final static Property InteractedWithLastName = new Property(26, String.class, "interactedWithLastName", false, "INTERACTED_WITH_LASTNAME");

        /**
         * These two property names start with a capital letter, unlike the rest; the column names
         * are what queries and the schema use.
         */
        public final static Property CreatedByThumbImg = new Property(27, String.class, "CreatedByThumbImg", false, "CREATED_BY_THUMB_IMG");
        public final static Property CreatedByUserImg = new Property(28, String.class, "CreatedByUserImg", false, "CREATED_BY_USER_IMG");

        /**
         * The property name "liked_user_count" differs from its column "USER_LIKE_COUNT";
         * QueryBuilder conditions built from this Property go by the column name.
         */
        public final static Property LikedUserCount = new Property(29, int.class, "liked_user_count", false, "USER_LIKE_COUNT");
        public final static Property ThreadTitle = new Property(30, String.class, "threadTitle", false, "THREAD_TITLE");
        public final static Property ThreadSlug = new Property(31, String.class, "threadSlug", false, "THREAD_SLUG");
    }


    public InteractionDao(DaoConfig config) {
        super(config);
    }
    
    public InteractionDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true, calling this on a database that already has the table does
        // nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Columns marked NOT NULL are the ones bindValues binds unconditionally, and the nullable
        // ones are those it skips when the field is null. OBJECT_ID is UNIQUE, so a second row
        // with the same objectId violates the constraint. CREATE_DATE holds epoch milliseconds and
        // HAS_READ holds 0 or 1.
        db.execSQL("CREATE TABLE " + constraint + "'INTERACTION' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'CREATE_DATE' INTEGER," + // 1: createDate
                "'USER_POINTS' REAL NOT NULL ," + // 2: userPoints
                "'V' INTEGER NOT NULL ," + // 3: v
                "'OBJECT_ID' TEXT NOT NULL UNIQUE ," + // 4: objectId
                "'QUANTITY' REAL NOT NULL ," + // 5: quantity
                "'MILESTONE' INTEGER NOT NULL ," + // 6: milestone
                "'TYPE' INTEGER NOT NULL ," + // 7: type
                "'ACTION' INTEGER NOT NULL ," + // 8: action
                "'HAS_READ' INTEGER NOT NULL ," + // 9: hasRead
                "'MESSAGE_ID' TEXT," + // 10: messageId
                "'COMMENT' TEXT," + // 11: comment
                "'GROUP_ID' TEXT," + // 12: groupId
                "'GROUP_NAME' TEXT," + // 13: groupName
                "'CREATED_BY_ID' TEXT NOT NULL ," + // 14: createdById
                "'INTERACTED_WITH_ID' TEXT NOT NULL ," + // 15: interactedWithId
                "'SWAG_ID' TEXT," + // 16: swagId
                "'SWAG_TITLE' TEXT," + // 17: swagTitle
                "'SWAG_SKU' TEXT," + // 18: swagSku
                "'CREATED_BY_USERNAME' TEXT NOT NULL ," + // 19: createdByUsername
                "'INTERACTED_WITH_USERNAME' TEXT NOT NULL ," + // 20: interactedWithUsername
                "'TEXT' TEXT ," + // 21: text
                "'ALT_ID' TEXT ," + // 22: altId
                "'CREATED_BY_FIRSTNAME' TEXT ," + // 23: CreatedByFirstName
                "'CREATED_BY_LASTNAME' TEXT ," + // 24: CreatedByLastName
                "'INTERACTED_WITH_FIRSTNAME' TEXT ," + // 25: InteractedWithFirstName
                "'INTERACTED_WITH_LASTNAME' TEXT ," + // 26: InteractedWithLastName

                "'CREATED_BY_THUMB_IMG' TEXT ," + // 27: CreatedByThumbImg
                "'CREATED_BY_USER_IMG' TEXT ," + // 28: CreatedByUserImg
                " 'USER_LIKE_COUNT' INTEGER NOT NULL," + // 29: likedUserCount
                " 'THREAD_TITLE' TEXT ," + // 30: ThreadTitle
                "'THREAD_SLUG' TEXT)"); // 31: ThreadSlug
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists true, dropping a table that is absent is a no-op rather than an error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'INTERACTION'";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, Interaction entity) {
        // The statement can be reused across entities; without clearing, a nullable field skipped
        // below would keep the previous entity's value instead of being NULL.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // A null id leaves parameter 1 NULL, and SQLite then assigns a new rowid to the INTEGER
        // PRIMARY KEY column on insert.
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        java.util.Date createDate = entity.getCreateDate();
        if (createDate != null) {
            // Stored as milliseconds since the epoch; new Date(0) is stored as 0, and both readers
            // rebuild the Date with new java.util.Date(long).
            stmt.bindLong(2, createDate.getTime());
        }
        stmt.bindDouble(3, entity.getUserPoints());
        stmt.bindLong(4, entity.getV());
        // On Android, bindString throws IllegalArgumentException for a null value, so objectId,
        // createdById, interactedWithId, createdByUsername and interactedWithUsername must be
        // non-null before the entity is written.
        stmt.bindString(5, entity.getObjectId());
        stmt.bindDouble(6, entity.getQuantity());
        stmt.bindLong(7, entity.getMilestone());
        stmt.bindLong(8, entity.getType());
        stmt.bindLong(9, entity.getAction());
        // The boolean is stored as 1 or 0; the readers treat any nonzero value as true.
        stmt.bindLong(10, entity.getHasRead() ? 1L: 0L);
 
        String messageId = entity.getMessageId();
        if (messageId != null) {
            stmt.bindString(11, messageId);
        }
 
        String comment = entity.getComment();
        if (comment != null) {
            stmt.bindString(12, comment);
        }
 
        String groupId = entity.getGroupId();
        if (groupId != null) {
            stmt.bindString(13, groupId);
        }
 
        String groupName = entity.getGroupName();
        if (groupName != null) {
            stmt.bindString(14, groupName);
        }
        stmt.bindString(15, entity.getCreatedById());
        stmt.bindString(16, entity.getInteractedWithId());
 
        String swagId = entity.getSwagId();
        if (swagId != null) {
            stmt.bindString(17, swagId);
        }
 
        String swagTitle = entity.getSwagTitle();
        if (swagTitle != null) {
            stmt.bindString(18, swagTitle);
        }
 
        String swagSku = entity.getSwagSku();
        if (swagSku != null) {
            stmt.bindString(19, swagSku);
        }
        stmt.bindString(20, entity.getCreatedByUsername());
        stmt.bindString(21, entity.getInteractedWithUsername());
 
        String text = entity.getText();
        if (text != null) {
            stmt.bindString(22, text);
        }
        // The getter is called twice here rather than kept in a local, so both calls must return
        // the same value for the null check to cover the bind.
        if (entity.getAlt_id() != null) {
            stmt.bindString(23, entity.getAlt_id());
        }

        String threadTitle = entity.getThreadTitle();
        if (threadTitle != null) {
            // Index 31 is THREAD_TITLE and 32 is THREAD_SLUG, following ordinal + 1; the binds
            // need not run in index order, since each index names its own parameter.
            stmt.bindString(31, threadTitle);
        }
        String threadSlug = entity.getThreadSlug();
        if (threadSlug != null) {
            stmt.bindString(32, threadSlug);
        }

        // Null names and image strings are written as "" rather than left NULL, so after a round
        // trip these fields come back as "" instead of null.
        if( entity.getCreatedByFirstName() != null) {
            stmt.bindString(24, entity.getCreatedByFirstName());
        } else {
            stmt.bindString(24, "");
        }
        if(entity.getCreatedByLastName() != null) {
            stmt.bindString(25, entity.getCreatedByLastName());
        } else {
            stmt.bindString(25, "");
        }
        if(entity.getInteractedWithFirstName() != null) {
            stmt.bindString(26, entity.getInteractedWithFirstName());
        } else {
            stmt.bindString(26, "");
        }
        if(entity.getInteractedWithLastName() != null) {
            stmt.bindString(27, entity.getInteractedWithLastName());
        } else {
            stmt.bindString(27, "");
        }

        if(entity.getCreatedByThumbImg() != null) {
            stmt.bindString(28, entity.getCreatedByThumbImg());
        } else {
            stmt.bindString(28, "");
        }
        if(entity.getCreatedByUserImg() != null) {
            stmt.bindString(29, entity.getCreatedByUserImg());
        } else {
            stmt.bindString(29, "");
        }

        // The int is turned into text, e.g. 5 becomes "5"; SQLite's INTEGER affinity on
        // USER_LIKE_COUNT stores numeric text as an integer, so getInt reads 5 back. An int is
        // never null, which keeps the NOT NULL constraint satisfied.
        stmt.bindString(30, entity.getLiked_user_count() + "");

    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the _id column at the base offset; a NULL there yields a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Interaction readEntity(Cursor cursor, int offset) {
        // Every column is read at offset plus its ordinal, which lets this entity's columns start
        // partway through a wider cursor row. The literal "" after groupName reads no column, so
        // the cursor offsets still continue at 14 with createdById. Nullable columns go through
        // isNull so that NULL becomes null; the other String columns are read directly.
        Interaction entity = new Interaction( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : new java.util.Date(cursor.getLong(offset + 1)), // createDate
            cursor.getDouble(offset + 2), // userPoints
            cursor.getInt(offset + 3), // v
            cursor.getString(offset + 4), // objectId
            cursor.getDouble(offset + 5), // quantity
            cursor.getInt(offset + 6), // milestone
            cursor.getInt(offset + 7), // type
            cursor.getInt(offset + 8), // action
            cursor.getShort(offset + 9) != 0, // hasRead
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // messageId
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // comment
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // groupId
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // groupName
            "",
            cursor.getString(offset + 14), // createdById
            cursor.getString(offset + 15), // interactedWithId
            cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16), // swagId
            cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17), // swagTitle
            cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18), // swagSku
            cursor.getString(offset + 19), // createdByUsername
            cursor.getString(offset + 20), // interactedWithUsername
            cursor.getString(offset + 21), // text
            cursor.getString(offset + 22), // altId
            cursor.getString(offset + 23), // CreatedByFirstName
            cursor.getString(offset + 24), // CreatedByLastName
            cursor.getString(offset + 25), // InteractedWithFirstName
            cursor.getString(offset + 26),  // InteractedWithLastName
            cursor.getString(offset + 27),// CreatedByThumbImg
            cursor.getString(offset + 28),// CreatedByUserImg
            cursor.getInt(offset + 29),
            cursor.isNull(offset + 30) ? null : cursor.getString(offset + 30), // ThreadTitle
            cursor.isNull(offset + 31) ? null : cursor.getString(offset + 31)  // ThreadSlug
        );
        // The entity is built but not cached here; AbstractDao's loading code decides what to do
        // with it.
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Interaction entity, int offset) {
        // Fills an existing entity in place from the same offsets the constructor form uses, so
        // the two readers must change together whenever a column is added or moved.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setCreateDate(cursor.isNull(offset + 1) ? null : new java.util.Date(cursor.getLong(offset + 1)));
        entity.setUserPoints(cursor.getDouble(offset + 2));
        entity.setV(cursor.getInt(offset + 3));
        entity.setObjectId(cursor.getString(offset + 4));
        entity.setQuantity(cursor.getDouble(offset + 5));
        entity.setMilestone(cursor.getInt(offset + 6));
        entity.setType(cursor.getInt(offset + 7));
        entity.setAction(cursor.getInt(offset + 8));
        // Any nonzero stored value, not only 1, reads as true.
        entity.setHasRead(cursor.getShort(offset + 9) != 0);
        entity.setMessageId(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setComment(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setGroupId(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setGroupName(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setCreatedById(cursor.getString(offset + 14));
        entity.setInteractedWithId(cursor.getString(offset + 15));
        entity.setSwagId(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
        entity.setSwagTitle(cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17));
        entity.setSwagSku(cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18));
        entity.setCreatedByUsername(cursor.getString(offset + 19));
        entity.setInteractedWithUsername(cursor.getString(offset + 20));
        entity.setText(cursor.getString(offset + 21));
        entity.setAlt_id(cursor.getString(offset + 22)); // altId
        entity.setCreatedByFirstName(cursor.getString(offset + 23)); // CreatedByFirstName
        entity.setCreatedByLastName(cursor.getString(offset + 24)); // CreatedByLastName
        entity.setInteractedWithFirstName(cursor.getString(offset + 25)); // InteractedWithFirstName
        entity.setInteractedWithLastName(cursor.getString(offset + 26)); // InteractedWithLastName
        entity.setCreatedByThumbImg(cursor.getString(offset + 27)); // CreatedByThumbImg
        entity.setCreatedByUserImg(cursor.getString(offset + 28)); // CreatedByUserImg
        entity.setThreadTitle(cursor.isNull(offset + 30) ? null : cursor.getString(offset + 30));
        entity.setThreadSlug(cursor.isNull(offset + 31) ? null : cursor.getString(offset + 31));

         // The order of these setters does not matter, because each one reads its own fixed
         // offset; this one reads the USER_LIKE_COUNT column at ordinal 29.
         entity.setLiked_user_count(cursor.getInt(offset+29));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Interaction entity, long rowId) {
        // The rowid that SQLite returns for the insert becomes the entity's id, so later updates
        // and deletes that go through getKey find this row.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Interaction entity) {
        // A null entity yields a null key rather than a NullPointerException.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Returning true lets AbstractDao's update and refresh operations accept these entities.
        return true;
    }

    public boolean CheckIsDataAlreadyInDBorNot(String TableName, String dbfield, String fieldValue) {
        // Only a name matching one of this table's columns, ignoring case, reaches the SQL string
        // below. For example, "object_id" matches OBJECT_ID, while an unknown name throws
        // IllegalArgumentException before any query runs.
        if (!isColumn(dbfield)) {
            throw new IllegalArgumentException("Unknown column: " + dbfield);
        }
        // The value is passed as a bind argument, not spliced into the SQL, so quotes in
        // fieldValue are treated as data.
        Cursor cursor = db.rawQuery("Select * from INTERACTION where " + dbfield + " = ?", new String[] { fieldValue });

        // Any matching row, one or many, gives true; the cursor is closed on both branches before
        // returning.
        if (cursor.getCount() > 0) {
            // We found a row in the cursor
            cursor.close();
            return true;
        } else {
            cursor.close();
            return false;
        }
    }

    /**
     * Scans the column names that AbstractDao holds for this table, 32 here, and compares each one
     * without regard to case.
     */
    private boolean isColumn(String name) {
        for (String column : getAllColumns()) {
            if (column.equalsIgnoreCase(name)) {
                return true;
            }
        }
        return false;
    }
}
