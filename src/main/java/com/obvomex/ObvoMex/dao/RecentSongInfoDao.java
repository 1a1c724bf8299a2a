/*
 * Maps RecentSongInfo objects to rows of RECENT_SONG_INFO for greenDAO's AbstractDao, which calls
 * these hooks: bindValues to fill a statement, readKey and readEntity to turn cursor rows back
 * into objects, and updateKeyAfterInsert to give a new object its rowid. All of them share one
 * column order: _id, SONG_ID and PLAYED_DATE sit at bind indexes 1 to 3 and at cursor offsets 0 to
 * 2.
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
 * DAO for table RECENT_SONG_INFO.
*/
public class RecentSongInfoDao extends AbstractDao<RecentSongInfo, Long> {

    public static final String TABLENAME = "RECENT_SONG_INFO";

    /**
     * Properties of entity RecentSongInfo.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The first argument is the column's ordinal; it must match the column's place in
         * createTable, its bind index minus one and its cursor offset.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property SongId = new Property(1, String.class, "songId", false, "SONG_ID");
        public final static Property PlayedDate = new Property(2, Date.class, "playedDate", false, "PLAYED_DATE");
    }


    public RecentSongInfoDao(DaoConfig config) {
        super(config);
    }

    public RecentSongInfoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // SONG_ID is UNIQUE, so a second row for a song already listed breaks the constraint. _id
        // as INTEGER PRIMARY KEY is SQLite's rowid, which SQLite fills in when NULL is inserted.
        db.execSQL("CREATE TABLE " + constraint + "'RECENT_SONG_INFO' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'SONG_ID' TEXT NOT NULL UNIQUE ," + // 1: songId
                "'PLAYED_DATE' INTEGER);"); // 2: playedDate
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'RECENT_SONG_INFO'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, RecentSongInfo entity) {
        // Clearing first means any index skipped below is bound as NULL, so a null id lets SQLite
        // pick the rowid and a null date stores NULL rather than a value from the previous entity.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindString(2, entity.getSongId());
 
        Date playedDate = entity.getPlayedDate();
        if (playedDate != null) {
            // Stored as milliseconds since the epoch; for example, new Date(1500) is stored as
            // 1500, and readEntity reads it back as the same Date.
            stmt.bindLong(3, playedDate.getTime());
        }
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
    public RecentSongInfo readEntity(Cursor cursor, int offset) {
        RecentSongInfo entity = new RecentSongInfo( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getString(offset + 1), // songId
            cursor.isNull(offset + 2) ? null : new Date(cursor.getLong(offset + 2)) // playedDate
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, RecentSongInfo entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setSongId(cursor.getString(offset + 1));
        entity.setPlayedDate(cursor.isNull(offset + 2) ? null : new Date(cursor.getLong(offset + 2)));
     }

    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(RecentSongInfo entity, long rowId) {
        // Copies the rowid SQLite assigned into the object, so it carries its key after the
        // insert.
        entity.setId(rowId);
        return rowId;
    }

    /** @inheritdoc */
    @Override
    public Long getKey(RecentSongInfo entity) {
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
