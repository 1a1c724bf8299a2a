/*
 * Maps Song objects to rows of SONG for greenDAO's AbstractDao, keyed by the song's text id rather
 * than a rowid. bindValues fills a statement from a Song, readKey and both readEntity forms turn
 * cursor rows back into Songs, and getKey and updateKeyAfterInsert give AbstractDao the key. All
 * of them share one column order, with ordinal n being bind index n + 1 and cursor offset + n.
 * Adding or moving a column therefore means changing Properties, createTable, bindValues and both
 * readEntity methods together.
 */
package com.obvomex.ObvoMex.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table SONG, keyed by the song (card) id.
*/
public class SongDao extends AbstractDao<Song, String> {

    public static final String TABLENAME = "SONG";

    /**
     * Properties of entity Song.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * SongId is the primary key (fourth argument true), and the last argument is the column
         * name the table uses.
         */
        public final static Property SongId = new Property(0, String.class, "songId", true, "SONG_ID");
        public final static Property Json = new Property(1, String.class, "json", false, "JSON");
        public final static Property Downloaded = new Property(2, Boolean.class, "downloaded", false, "DOWNLOADED");
        public final static Property Count = new Property(3, int.class, "count", false, "COUNT");
        public final static Property DownloadedDate = new Property(4, String.class, "downloadedDate", false, "DOWNLOADED_DATE");
        public final static Property State = new Property(5, int.class, "state", false, "STATE");
        public final static Property TaskId = new Property(6, long.class, "taskId", false, "TASK_ID");
        public final static Property FilePath = new Property(7, String.class, "filePath", false, "FILE_PATH");
    }


    public SongDao(DaoConfig config) {
        super(config);
    }

    public SongDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Columns backed by primitive fields (COUNT, STATE, TASK_ID) are NOT NULL and always
        // bound; the others may hold NULL.
        db.execSQL("CREATE TABLE " + constraint + "'SONG' (" + //
                "'SONG_ID' TEXT PRIMARY KEY NOT NULL ," + // 0: songId
                "'JSON' TEXT ," + // 1: json
                "'DOWNLOADED' INTEGER ," + // 2: downloaded
                "'COUNT' INTEGER NOT NULL ," + // 3: count
                "'DOWNLOADED_DATE' TEXT ," + // 4: downloadedDate
                "'STATE' INTEGER NOT NULL ," + // 5: state
                "'TASK_ID' INTEGER NOT NULL ," + // 6: taskId
                "'FILE_PATH' TEXT);"); // 7: filePath
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'SONG'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Song entity) {
        // Clearing first leaves each index skipped below bound to NULL, so a null json,
        // downloaded, downloadedDate or filePath is stored as NULL instead of a value left from an
        // earlier row.
        stmt.clearBindings();
        // songId must be set, because Android's bindString does not accept null and the column is
        // a NOT NULL key.
        stmt.bindString(1, entity.getSongId());
 
        String json = entity.getJson();
        if (json != null) {
            stmt.bindString(2, json);
        }
 
        Boolean downloaded = entity.getDownloaded();
        if (downloaded != null) {
            // The Boolean is stored as 1 or 0, and readEntity turns any non-zero value back into
            // true.
            stmt.bindLong(3, downloaded ? 1L: 0L);
        }
        stmt.bindLong(4, entity.getCount());
 
        String downloadedDate = entity.getDownloadedDate();
        if (downloadedDate != null) {
            stmt.bindString(5, downloadedDate);
        }
        stmt.bindLong(6, entity.getState());
        stmt.bindLong(7, entity.getTaskId());
 
        String filePath = entity.getFilePath();
        if (filePath != null) {
            stmt.bindString(8, filePath);
        }
    }

    /** @inheritdoc */
    @Override
    public String readKey(Cursor cursor, int offset) {
        // There is no null check, since SONG_ID is NOT NULL.
        return cursor.getString(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Song readEntity(Cursor cursor, int offset) {
        // A NULL DOWNLOADED column gives a null Boolean, so three states survive the round trip:
        // null, false and true.
        Song entity = new Song( //
            cursor.getString(offset + 0), // songId
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // json
            cursor.isNull(offset + 2) ? null : cursor.getShort(offset + 2) != 0, // downloaded
            cursor.getInt(offset + 3), // count
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // downloadedDate
            cursor.getInt(offset + 5), // state
            cursor.getLong(offset + 6), // taskId
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7) // filePath
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Song entity, int offset) {
        entity.setSongId(cursor.getString(offset + 0));
        entity.setJson(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setDownloaded(cursor.isNull(offset + 2) ? null : cursor.getShort(offset + 2) != 0);
        entity.setCount(cursor.getInt(offset + 3));
        entity.setDownloadedDate(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setState(cursor.getInt(offset + 5));
        entity.setTaskId(cursor.getLong(offset + 6));
        entity.setFilePath(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
     }
    
    /** @inheritdoc */
    @Override
    protected String updateKeyAfterInsert(Song entity, long rowId) {
        // The rowid SQLite returns is not this table's key, so it is ignored and the text id stays
        // the key.
        return entity.getSongId();
    }
    
    /** @inheritdoc */
    @Override
    public String getKey(Song entity) {
        if(entity != null) {
            return entity.getSongId();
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
