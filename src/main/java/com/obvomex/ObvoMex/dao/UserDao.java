/*
 * Maps User objects to rows of USER for greenDAO's AbstractDao, which calls these hooks:
 * bindValues fills a statement from a User, readKey and both readEntity forms turn cursor rows
 * back into Users, and getKey and updateKeyAfterInsert give it the Long row key. All of them share
 * one order of fifteen columns, with ordinal n being bind index n + 1 and cursor offset + n. A
 * column added or moved must change Properties, createTable, bindValues and both readEntity
 * methods together, or values land in the wrong fields.
 */
package com.obvomex.ObvoMex.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table USER.
*/
public class UserDao extends AbstractDao<User, Long> {

    public static final String TABLENAME = "USER";

    /**
     * Properties of entity User.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The fourth argument marks the primary key, and the last is the column name in the table,
         * which need not match the User field; for example, column FIRST_NAME holds first_name.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property ObjectId = new Property(1, String.class, "objectId", false, "OBJECT_ID");
        public final static Property Username = new Property(2, String.class, "username", false, "USERNAME");
        public final static Property FirstName = new Property(3, String.class, "firstName", false, "FIRST_NAME");
        public final static Property LastName = new Property(4, String.class, "lastName", false, "LAST_NAME");
        public final static Property IsVerified = new Property(5, String.class, "isVerified", false, "IS_VERIFIED");
        public final static Property IsValidated = new Property(6, String.class, "isValidated", false, "IS_VALIDATED");
        public final static Property PhotoUrl = new Property(7, String.class, "photoUrl", false, "PHOTO_URL");
        public final static Property PhotoThumbUrl = new Property(8, String.class, "photoThumbUrl", false, "PHOTO_THUMB_URL");
        /**
         * The Property is named verifiedName and its column is VERIFIED_USER_LABEL. The value
         * moves to and from User's verified_user_label field through getVerified_user_label in
         * bindValues and setVerified_user_label in readEntity.
         */
        public final static Property VerifiedName = new Property(9, String.class, "verifiedName", false, "VERIFIED_USER_LABEL");
        public final static Property VerifiedIcon = new Property(10, String.class, "verifiedIcon", false, "VERIFIED_USER_ICON");
        public final static Property Gender = new Property(11, String.class, "gender", false, "GENDER");
        public final static Property Tagged = new Property(12, boolean.class, "tagged", false, "TAGGED");
        public final static Property NavigateToFeedTopic = new Property(13, boolean.class, "navigateToFeedTopic", false, "NAVIGATE_TO_FEED_TOPIC");
        public final static Property NavigationFeedTopicId = new Property(14, int.class, "navigationFeedTopicId", false, "NAVIGATION_FEED_TOPIC_ID");
    }


    public UserDao(DaoConfig config) {
        super(config);
    }

    public UserDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true, a call on an existing table does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // OBJECT_ID is NOT NULL UNIQUE, so the table keeps at most one row per object id, and a
        // second plain insert of the same one breaks the constraint. The last three columns back
        // primitive fields and are NOT NULL.
        db.execSQL("CREATE TABLE " + constraint + "'USER' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'OBJECT_ID' TEXT NOT NULL UNIQUE ," + // 1: objectId
                "'USERNAME' TEXT ," + // 2: username
                "'FIRST_NAME' TEXT ," + // 3: firstName
                "'LAST_NAME' TEXT ," + // 4: lastName
                "'IS_VERIFIED' TEXT ," + // 5: isVerified
                "'IS_VALIDATED' TEXT ," + // 6: isValidated
                "'PHOTO_URL' TEXT ," + // 7: photoUrl
                "'PHOTO_THUMB_URL' TEXT ," + // 8: photoThumbUrl
                "'VERIFIED_USER_LABEL' TEXT ," + // 9: verifiedName
                "'VERIFIED_USER_ICON' TEXT ," + // 10: verifiedIcon
                "'GENDER' TEXT ," + // 11: gender
                "'TAGGED' INTEGER NOT NULL ," + // 12: tagged
                "'NAVIGATE_TO_FEED_TOPIC' INTEGER NOT NULL ," + // 13: navigateToFeedTopic
                "'NAVIGATION_FEED_TOPIC_ID' INTEGER NOT NULL);"); // 14: navigationFeedTopicId
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, dropping a missing table makes execSQL throw; with true, nothing
        // happens.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'USER'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, User entity) {
        // Clearing first leaves every index skipped below bound to NULL, so a null id lets SQLite
        // choose the rowid and each null text field is stored as NULL rather than a value from an
        // earlier row.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // objectId must be set, because Android's bindString does not accept null.
        stmt.bindString(2, entity.getObjectId());
 
        String username = entity.getUsername();
        if (username != null) {
            stmt.bindString(3, username);
        }
 
        String firstName = entity.getFirstName();
        if (firstName != null) {
            stmt.bindString(4, firstName);
        }
 
        String lastName = entity.getLastName();
        if (lastName != null) {
            stmt.bindString(5, lastName);
        }
 
        // IS_VERIFIED and IS_VALIDATED hold text, not booleans, so they are bound as strings like
        // the other nullable fields.
        String isVerified = entity.getIsVerified();
        if (isVerified != null) {
            stmt.bindString(6, isVerified);
        }
 
        String isValidated = entity.getIs_validated();
        if (isValidated != null) {
            stmt.bindString(7, isValidated);
        }
 
        String photoUrl = entity.getPhotoUrl();
        if (photoUrl != null) {
            stmt.bindString(8, photoUrl);
        }
 
        String photoThumbUrl = entity.getPhotoThumbUrl();
        if (photoThumbUrl != null) {
            stmt.bindString(9, photoThumbUrl);
        }
 
        // The local is named verifiedName after the Property, but it holds verified_user_label.
        String verifiedName = entity.getVerified_user_label();
        if (verifiedName != null) {
            stmt.bindString(10, verifiedName);
        }
 
        String verifiedIcon = entity.getVerified_user_icon();
        if (verifiedIcon != null) {
            stmt.bindString(11, verifiedIcon);
        }
 
        String gender = entity.getGender();
        if (gender != null) {
            stmt.bindString(12, gender);
        }
        // Booleans are stored as 1 or 0, and readEntity reads them back with getShort != 0, so any
        // non-zero value is true.
        stmt.bindLong(13, entity.getTagged() ? 1L: 0L);
        stmt.bindLong(14, entity.isNavigateToFeedTopic() ? 1L: 0L);
        // The int is always bound, so a User built without a topic id stores 0.
        stmt.bindLong(15, entity.getNavigationFeedTopicId());
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns begin in the cursor, and a NULL _id gives a null
        // key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public User readEntity(Cursor cursor, int offset) {
        // Each nullable text column is checked with isNull so NULL becomes null; objectId and the
        // three primitive columns are NOT NULL and are read directly.
        User entity = new User( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getString(offset + 1), // objectId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // username
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // firstName
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // lastName
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // isVerified
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // isValidated
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // photoUrl
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // photoThumbUrl
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // verifiedName
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // verifiedIcon
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // gender
            cursor.getShort(offset + 12) != 0, // tagged
            cursor.getShort(offset + 13) != 0, // navigateToFeedTopic
            cursor.getInt(offset + 14) // navigationFeedTopicId
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, User entity, int offset) {
        // Fills an existing User in place, using the same column order as the constructor form
        // above.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setObjectId(cursor.getString(offset + 1));
        entity.setUsername(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setFirst_name(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setLast_name(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setIsVerified(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setIs_validated(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setPhotoUrl(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setPhotoThumbUrl(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setVerified_user_label(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setVerified_user_icon(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setGender(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setTagged(cursor.getShort(offset + 12) != 0);
        entity.setNavigateToFeedTopic(cursor.getShort(offset + 13) != 0);
        entity.setNavigationFeedTopicId(cursor.getInt(offset + 14));
     }

    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(User entity, long rowId) {
        // Writes SQLite's new rowid into the User so getKey returns it from now on; for example,
        // the first row of an empty table gets 1.
        entity.setId(rowId);
        return rowId;
    }

    /** @inheritdoc */
    @Override
    public Long getKey(User entity) {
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
        return true;
    }
    
}
