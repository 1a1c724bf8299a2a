/*
 * Maps DiscussionMessage objects to and from the SQLite table DISCUSSION_MESSAGE through the
 * greenDAO framework. createTable and dropTable manage the 33-column schema. bindValues copies an
 * entity's fields into a prepared statement for inserts and updates. The two readEntity methods
 * build a new entity from a cursor row, or refill an existing one. All of them share one
 * positional layout: a field's Properties ordinal is its column's place in the table and its
 * cursor offset from the row start, and it is one less than its statement bind index, so any new
 * or moved column must change in every one of these places together.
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
 * The Long key type is the _id column. The greenDAO base class calls the overridden hooks below
 * when it inserts, loads and looks up keys.
 */
public class DiscussionMessageDao extends AbstractDao<DiscussionMessage, Long> {

    /**
     * The same table name is written out again as a literal in createTable and dropTable, which do
     * not use this constant, so renaming the table means editing all three.
     */
    public static final String TABLENAME = "DISCUSSION_MESSAGE";

    /**
     * Properties of entity DiscussionMessage.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Id is the only property flagged as primary key (fourth argument true). Its column _id is
         * INTEGER PRIMARY KEY, which SQLite treats as an alias of the row id.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property ObjectId = new Property(1, String.class, "objectId", false, "OBJECT_ID");
        public final static Property Text = new Property(2, String.class, "text", false, "TEXT");
        public final static Property GroupId = new Property(3, String.class, "groupId", false, "GROUP_ID");
        /**
         * Declared as String, matching what readEntity hands back, while bindValues writes the
         * entity's Date as a long of epoch milliseconds.
         */
        public final static Property CreatedDate = new Property(4, String.class, "createdDate", false, "CREATED_DATE");
        public final static Property HasRead = new Property(5, boolean.class, "hasRead", false, "HAS_READ");
        public final static Property CreatedById = new Property(6, String.class, "createdById", false, "CREATED_BY_ID");
        public final static Property Liked = new Property(7, boolean.class, "liked", false, "LIKED");
        public final static Property LikesCount = new Property(8, int.class, "likesCount", false, "LIKES_COUNT");
        public final static Property IsOwned = new Property(9, boolean.class, "isOwned", false, "IS_OWNED");
        public final static Property LikesJson = new Property(10, String.class, "likesJson", false, "LIKES_JSON");
        public final static Property PhotoUrl = new Property(11, String.class, "photoUrl", false, "PHOTO_URL");
        public final static Property CreatedByUsername = new Property(12, String.class, "createdByUsername", false, "CREATED_BY_USERNAME");
        public final static Property IsVerified = new Property(13, String.class, "isVerified", false, "IS_VERIFIED");
        public final static Property IsValidated = new Property(14, String.class, "isValidated", false, "IS_VALIDATED");
        public final static Property UserImage = new Property(15, String.class, "userImage", false, "USER_IMAGE");
        public final static Property UserImageThumb = new Property(16, String.class, "userImageThumb", false, "USER_IMAGE_THUMB");
        /**
         * The property name is spelled diliked, as in the entity accessors isDiliked and
         * setDiliked, and its column is DISLIKED.
         */
        public final static Property DisLiked = new Property(17, boolean.class, "diliked", false, "DISLIKED");
        public final static Property DisLikesCount = new Property(18, int.class, "disLikesCount", false, "DISLIKES_COUNT");
        public final static Property DisLikesJson = new Property(19, String.class, "disLikesJson", false, "DISLIKES_JSON");
        public final static Property IsApproved = new Property(20, boolean.class, "isApproved", false, "IS_APPROVED");
        public final static Property FirstName = new Property(21, String.class, "firstName", false, "FIRST_NAME");
        public final static Property LastName = new Property(22, String.class, "lastName", false, "LAST_NAME");
        /**
         * Properties 23 to 27 use snake_case property names that follow the entity accessors, such
         * as getTotal_reply_messages and getReplies_list.
         */
        public final static Property NoOfReplies = new Property(23, int.class, "total_reply_messages", false, "NO_OF_REPLIES");
        public final static Property ReplyList = new Property(24, String.class, "replies_list", false, "REPLY_LIST");
        public final static Property VerifiedName = new Property(25, String.class, "verified_user_label", false, "VERIFIED_USER_LABEL");
        public final static Property VerifiedIcon = new Property(26, String.class, "verified_user_icon", false, "VERIFIED_USER_ICON");
        /**
         * A boxed Integer here, although bindValues binds getCached_votes_score with bindLong and
         * readEntity reads it back with getInt.
         */
        public final static Property CacheScoredValue = new Property(27, Integer.class, "cached_votes_score", false, "CACHED_VOTES_SCORE");
        public final static Property Tagged = new Property(28, boolean.class, "tagged", false, "TAGGED");
        public final static Property ACTUAL_TEXT = new Property(29, String.class, "actualText", false, "ACTUAL_TEXT");
        public final static Property LAST_UPDATE_TIME = new Property(30, String.class, "lastUpdateTime", false, "LAST_UPDATE_TIME");
        public final static Property NAVIGATE_TO_FT = new Property(31, boolean.class, "navigateToFeedTopic", false, "NAVIGATE_TO_FEED_TOPIC");
        /**
         * The column string NAVIGATE_FEED_TOPIC_ID does not follow the property name, so queries
         * must use the column given here.
         */
        public final static Property NAVIGATION_FT_ID = new Property(32, int.class, "navigationFeedTopicId", false, "NAVIGATE_FEED_TOPIC_ID");
    }


    /**
     * Used when the DAO runs without a session.
     */
    public DiscussionMessageDao(DaoConfig config) {
        super(config);
    }

    /**
     * Passes the owning session to the base class along with the table configuration.
     */
    public DiscussionMessageDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true, the statement becomes a no-op when the table already exists, so
        // calling it again does no harm.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Columns are listed in ordinal order, because readEntity reads them by position. Booleans
        // live in INTEGER columns as 1 or 0. The NOT NULL columns are the ones bindValues always
        // binds, apart from OBJECT_ID and CREATED_BY_ID, whose handling is described below.
        db.execSQL("CREATE TABLE " + constraint + "'DISCUSSION_MESSAGE' (" +
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'OBJECT_ID' TEXT NOT NULL UNIQUE ," + // 1: objectId
                "'TEXT' TEXT," + // 2: text
                "'GROUP_ID' TEXT," + // 3: groupId
                "'CREATED_DATE' TEXT," + // 4: createdDate
                "'HAS_READ' INTEGER NOT NULL ," + // 5: hasRead
                "'CREATED_BY_ID' TEXT NOT NULL ," + // 6: createdById
                "'LIKED' INTEGER NOT NULL ," + // 7: liked
                "'LIKES_COUNT' INTEGER NOT NULL ," + // 8: likesCount
                "'IS_OWNED' INTEGER NOT NULL ," + // 9: isOwned
                "'LIKES_JSON' TEXT," + // 10: likesJson
                "'PHOTO_URL' TEXT," + // 11: photoUrl
                "'CREATED_BY_USERNAME' TEXT," + // 12: createdByUsername
                "'IS_VERIFIED' TEXT," + // 13: isVerified
                "'IS_VALIDATED' TEXT," + // 14: isValidated
                "'USER_IMAGE' TEXT," + // 15: userImage
                "'USER_IMAGE_THUMB' TEXT," + // 16: userImageThumb
                "'DISLIKED' INTEGER NOT NULL ," + // 17: diliked
                "'DISLIKES_COUNT' INTEGER NOT NULL ," + // 18: disLikesCount
                "'DISLIKES_JSON' TEXT ," + // 19: disLikesJson
                "'IS_APPROVED' INTEGER ," + // 20: isApproved
                "'FIRST_NAME' TEXT," + // 21: firstName
                "'LAST_NAME' TEXT ," + // 22: lastName
                "'NO_OF_REPLIES' INTEGER," + // 23: total_reply_messages
                "'REPLY_LIST' TEXT," + // 24: replies_list
                "'VERIFIED_USER_LABEL' TEXT,"+ // 25: verified_user_label
                "'VERIFIED_USER_ICON' TEXT,"+ // 26: verified_user_icon
        "'CACHED_VOTES_SCORE' INTEGER,"+ // 27: cached_votes_score
        "'TAGGED' INTEGER,"+ // 28: tagged
        "'ACTUAL_TEXT' TEXT,"+ // 29: actual text
                "'LAST_UPDATE_TIME' TEXT,"+ // 30: last update time
                "'NAVIGATE_TO_FEED_TOPIC' INTEGER NOT NULL,"+ // 31: navigate to feed topic
                "'NAVIGATE_FEED_TOPIC_ID' INTEGER NOT NULL" + // 32: feed topic id to navigate to
        ") ");
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, dropping a table that does not exist makes execSQL throw.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'DISCUSSION_MESSAGE'";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, DiscussionMessage entity) {
        // The statement is reused for many entities, and each nullable field below is bound only
        // when it is non-null. Clearing first makes every skipped parameter NULL, instead of
        // keeping the value bound for the previous entity.
        stmt.clearBindings();

        Long id = entity.getId();
        // A null id leaves _id unbound. SQLite then picks the next row id, which
        // updateKeyAfterInsert copies back into the entity.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // A null objectId is stored as the empty string so the NOT NULL column accepts it. The
        // UNIQUE constraint still applies, so only one row can hold that empty string.
        stmt.bindString(2, entity.getObjectId() == null ? "" : entity.getObjectId());

        String text = entity.getText();
        if (text != null) {
            stmt.bindString(3, text);
        }

        String groupId = entity.getGroupId();
        if (groupId != null) {
            stmt.bindString(4, groupId);
        }

        Date createdDate = entity.getCreatedDate();
        if (createdDate != null) {
            // The Date goes in as milliseconds since the epoch. For example, a Date 2000 ms after
            // the epoch binds 2000, which SQLite stores in the TEXT-affinity column as the text
            // 2000, and readEntity later returns that string.
            stmt.bindLong(5, createdDate.getTime());
        }
        // Booleans are written as 1 or 0, and readEntity turns them back with a nonzero test.
        stmt.bindLong(6, entity.getHasRead() ? 1l : 0l);

        // There is no fallback for a null creator id. The parameter stays NULL, so the NOT NULL
        // constraint on CREATED_BY_ID makes the insert fail with a constraint exception.
        if (entity.getCreatedById() != null) {
            stmt.bindString(7, entity.getCreatedById());
        }
        stmt.bindLong(8, entity.getLiked() ? 1l : 0l);
        // Primitive counts are always bound, which keeps the NOT NULL count columns filled even
        // when they are zero.
        stmt.bindLong(9, entity.getLikesCount());
        stmt.bindLong(10, entity.getIsOwned() ? 1l : 0l);

        String likesJson = entity.getLikesJson();
        if (likesJson != null) {
            stmt.bindString(11, likesJson);
        }

        String photoUrl = entity.getPhotoUrl();
        if (photoUrl != null) {
            stmt.bindString(12, photoUrl);
        }

        String createdByUsername = entity.getCreatedByUsername();
        if (createdByUsername != null) {
            stmt.bindString(13, createdByUsername);
        }

        String isVerified = entity.getIsVerified();
        if (isVerified != null) {
            stmt.bindString(14, isVerified);
        }

        // The getter is named getIs_validated, unlike the other accessors.
        String isValidated = entity.getIs_validated();
        if (isValidated != null) {
            stmt.bindString(15, isValidated);
        }

        String userImage = entity.getUserImage();
        if (userImage != null) {
            stmt.bindString(16, userImage);
        }

        String userImageThumb = entity.getUserImageThumb();
        if (userImageThumb != null) {
            stmt.bindString(17, userImageThumb);
        }
        stmt.bindLong(18, entity.isDiliked() ? 1l : 0l);
        stmt.bindLong(19, entity.getDisLikesCount());

        String disLikesJson = entity.getDisLikesJson();
        if (disLikesJson != null) {
            stmt.bindString(20, disLikesJson);
        }
        // Always binds 1 or 0, so rows written here never leave IS_APPROVED NULL, even though the
        // column allows it.
        stmt.bindLong(21, (entity.isApproved()) ? 1 : 0);

        String firstName = entity.getFirstName();
        if (firstName != null) {
            stmt.bindString(22, firstName);
        }

        String lastName = entity.getLastName();
        if (lastName != null) {
            stmt.bindString(23, lastName);
        }
        // The reply count goes into NO_OF_REPLIES at bind index 24, which is ordinal 23.
        stmt.bindLong(24, entity.getTotal_reply_messages());


        String replyList = entity.getReplies_list();
        if (replyList != null) {
            stmt.bindString(25, replyList);
        }

        String verified_user_label = entity.getVerified_user_label();
        // A null label is stored as the empty string, so after a round trip through the database
        // readEntity returns an empty string rather than null. The icon on the next lines is
        // handled the same way.
        stmt.bindString(26, verified_user_label == null ? "" : verified_user_label);

        String verified_user_icon = entity.getVerified_user_icon();
        stmt.bindString(27, verified_user_icon == null ? "" : verified_user_icon);

        stmt.bindLong(28, entity.getCached_votes_score());

        // Writes 1 or 0. readEntity treats only the value 1 as true for this column.
        stmt.bindLong(29, (entity.getTagged()) ? 1 : 0);

        String actual_Text = entity.getActualText();
        if (actual_Text != null) {
            stmt.bindString(30, actual_Text);
        }

        String lastUpdateTime = entity.getLastUpdateTime();
        if (lastUpdateTime != null) {
            stmt.bindString(31, lastUpdateTime);
        }
        // Both navigation columns are NOT NULL and are bound on every call. Their indexes, 32 and
        // 33, are the last two parameters.
        stmt.bindLong(32, entity.isNavigateToFeedTopic() ? 1L:0L);
        stmt.bindLong(33, entity.getNavigationFeedTopicId());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is read from the row's first column. A NULL there gives a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public DiscussionMessage readEntity(Cursor cursor, int offset) {
        // The constructor takes 31 positional arguments for columns 0 through 30. objectId and
        // createdById are read without a NULL check because their columns are NOT NULL. Column 20
        // goes through getIsApproved, and column 28 counts as true only when it holds exactly 1.
        DiscussionMessage entity = new DiscussionMessage( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.getString(offset + 1), // objectId
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // text
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // groupId
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // createdDate
                cursor.getShort(offset + 5) != 0, // hasRead
                cursor.getString(offset + 6), // createdById
                cursor.getShort(offset + 7) != 0, // liked
                cursor.getInt(offset + 8), // likesCount
                cursor.getShort(offset + 9) != 0, // isOwned
                cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // likesJson
                cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // photoUrl
                cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // createdByUsername
                cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // isVerified
                cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // isValidated
                cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15), // userImage
                cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16), // userImageThumb
                cursor.getShort(offset + 17) != 0, // diliked
                cursor.getInt(offset + 18), // disLikesCount
                cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19), // disLikesJson
                getIsApproved(cursor, offset),
                cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21), // firstname
                cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22), // lastname
                cursor.getInt(offset + 23),
                cursor.isNull(offset + 24) ? null : cursor.getString(offset + 24), // replies_list
                cursor.isNull(offset + 25) ? null : cursor.getString(offset + 25), // verified_user_label
                cursor.isNull(offset + 26) ? null : cursor.getString(offset + 26), // verified_user_icon
                cursor.getInt(offset + 27),
                cursor.getLong(offset + 28) == 1,
                cursor.isNull(offset + 29) ? null : cursor.getString(offset + 29), // actual text
                cursor.isNull(offset + 30) ? null : cursor.getString(offset + 30)// last update time
        );
        // The two navigation columns are not constructor arguments, so they are applied with
        // setters after the entity is built.
        entity.setNavigateToFeedTopic(cursor.getShort(offset + 31) != 0);// navigate to feed topic
        entity.setNavigationFeedTopicId(cursor.getInt(offset + 32));// feed topic id
        return entity;
    }

    /**
     * Reads IS_APPROVED at offset 20 and turns any exception thrown by that read into false, so
     * one bad value does not stop the whole row from loading. Only the constructing readEntity
     * uses this helper.
     */
    private boolean getIsApproved(Cursor cursor, int offset) {
        boolean approved = false;
        try {
            approved = cursor.getShort(offset + 20) != 0;
        } catch (Exception e) {
            approved = false;
        }
        return approved;
    }

    @Override
    public void readEntity(Cursor cursor, DiscussionMessage entity, int offset) {
        // Refills an existing instance in the same column order as the constructing version,
        // overwriting every field with the current row's values.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setObjectId(cursor.getString(offset + 1));
        entity.setText(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setGroupId(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setCreatedDate(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setHasRead(cursor.getShort(offset + 5) != 0);
        entity.setCreatedById(cursor.getString(offset + 6));
        entity.setLiked(cursor.getShort(offset + 7) != 0);
        entity.setLikesCount(cursor.getInt(offset + 8));
        entity.setIsOwned(cursor.getShort(offset + 9) != 0);
        entity.setLikesJson(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setPhotoUrl(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setCreatedByUsername(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setIsVerified(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setIs_validated(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setUserImage(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setUserImageThumb(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
        entity.setDiliked(cursor.getShort(offset + 17) != 0);
        entity.setDisLikesCount(cursor.getInt(offset + 18));
        entity.setDisLikesJson(cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19));
        // Reads IS_APPROVED directly, without the exception fallback that getIsApproved gives the
        // constructing path.
        entity.setApproved(cursor.getShort(offset + 20) != 0);
        entity.setFirstName(cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21));
        entity.setLastName(cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22));
        entity.setTotal_reply_messages(cursor.getInt(offset + 23));
        entity.setReplies_list(cursor.isNull(offset + 24) ? null : cursor.getString(offset + 24));
        entity.setVerified_user_label(cursor.isNull(offset + 25) ? null : cursor.getString(offset + 25));
        entity.setVerified_user_icon(cursor.isNull(offset + 26) ? null : cursor.getString(offset + 26));
        entity.setCached_votes_score(cursor.getInt(offset + 27));
        // Same strict test as the constructing path: any stored value other than 1 gives false.
        entity.setTagged(cursor.getLong(offset + 28) == 1);
        // These two columns are read without the isNull check that the constructing readEntity
        // applies to them.
        entity.setActualText(cursor.getString(offset + 29));
        entity.setLastUpdateTime(cursor.getString(offset + 30));
        entity.setNavigateToFeedTopic(cursor.getShort(offset + 31) != 0);// navigate to feed topic
        entity.setNavigationFeedTopicId(cursor.getInt(offset + 32));
    }

    @Override
    protected Long updateKeyAfterInsert(DiscussionMessage entity, long rowId) {
        // Writes the row id that SQLite produced into the entity, so an entity inserted with a
        // null id now carries its key, and returns the same value to the base class.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(DiscussionMessage entity) {
        // A null entity gives a null key instead of a NullPointerException.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    protected boolean isEntityUpdateable() {
        // Returning true tells the greenDAO base class that instances of this entity can be
        // changed in place.
        return true;
    }
}
