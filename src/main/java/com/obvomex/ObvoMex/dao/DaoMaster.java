/*
 * Builds and manages the SQLite schema for the app's greenDAO entities. createAllTables and
 * dropAllTables run each DAO's static DDL in a fixed order, optionally including the song,
 * playlist and album tables, and DaoViews adds or removes views on top of them. OpenHelper creates
 * the full schema on a new database, and DevOpenHelper rebuilds it on upgrade. A DaoMaster built
 * on an open database registers the DAO classes so that its sessions can hand out configured DAOs.
 */
package com.obvomex.ObvoMex.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.obvomex.ObvoMex.data.dao.DaoViews;

import de.greenrobot.dao.AbstractDaoMaster;
import de.greenrobot.dao.identityscope.IdentityScopeType;

public class DaoMaster extends AbstractDaoMaster {
    /**
     * Passed to SQLiteOpenHelper as the database version, so a database stored with a lower
     * version makes Android call onUpgrade with this value as newVersion. greenDAO also receives
     * it through the superclass constructor.
     */
    public static final int SCHEMA_VERSION = 33;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(SQLiteDatabase db, boolean ifNotExists, boolean isAlsoSongTables) {
        UserDao.createTable(db, ifNotExists);
        UserInfoDao.createTable(db, ifNotExists);
        InteractionDao.createTable(db, ifNotExists);
        DirectMessageDao.createTable(db, ifNotExists);
        DiscussionMessageDao.createTable(db, ifNotExists);
        LiveChatDiscussionMessageDao.createTable(db, ifNotExists);
        UserDiscussionGroupDao.createTable(db, ifNotExists);
        FriendDao.createTable(db, ifNotExists);
        FollowerDao.createTable(db, ifNotExists);
        BadgeDao.createTable(db, ifNotExists);
        UserBadgeDao.createTable(db, ifNotExists);
        ChannelDao.createTable(db, ifNotExists);
        DiscussionGroupDao.createTable(db, ifNotExists);
        GroupsOfChannelDao.createTable(db, ifNotExists);
        GroupsOfLikesDao.createTable(db, ifNotExists);
        // When false, SONG, PLAYLIST and ALBUM are left out, so an upgrade can rebuild every other
        // table while keeping their existing rows.
        if (isAlsoSongTables) {
            SongDao.createTable(db, ifNotExists);
            PlaylistDao.createTable(db, ifNotExists);
            AlbumDao.createTable(db, ifNotExists);
        }
        CarousalDeviceImageDao.createTable(db, ifNotExists);
        RecentSongInfoDao.createTable(db, ifNotExists);
        ManualAdsDao.createTable(db, ifNotExists);
    }
    
    /** Drops underlying database table using DAOs. */
    public static void dropAllTables(SQLiteDatabase db, boolean ifExists, boolean isAlsoSongTables) {
        UserDao.dropTable(db, ifExists);
        UserInfoDao.dropTable(db, ifExists);
        InteractionDao.dropTable(db, ifExists);
        DirectMessageDao.dropTable(db, ifExists);
        DiscussionMessageDao.dropTable(db, ifExists);
        LiveChatDiscussionMessageDao.dropTable(db, ifExists);
        UserDiscussionGroupDao.dropTable(db, ifExists);
        FriendDao.dropTable(db, ifExists);
        FollowerDao.dropTable(db, ifExists);
        BadgeDao.dropTable(db, ifExists);
        UserBadgeDao.dropTable(db, ifExists);
        ChannelDao.dropTable(db, ifExists);
        DiscussionGroupDao.dropTable(db, ifExists);
        GroupsOfChannelDao.dropTable(db, ifExists);
        GroupsOfLikesDao.dropTable(db, ifExists);
        if (isAlsoSongTables) {
            SongDao.dropTable(db, ifExists);
            PlaylistDao.dropTable(db, ifExists);
            AlbumDao.dropTable(db, ifExists);
        }
        CarousalDeviceImageDao.dropTable(db, ifExists);
        RecentSongInfoDao.dropTable(db, ifExists);
        ManualAdsDao.dropTable(db, ifExists);
        // Views are dropped on every call, even when the song tables are kept.
        DaoViews.dropViews(db);
    }
    
    /**
     * Declares no onUpgrade, so each concrete subclass must supply its own upgrade policy.
     */
    public static abstract class OpenHelper extends SQLiteOpenHelper {
        public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // Runs only on a database with no tables yet, so ifNotExists false causes no conflict.
            // The song tables are included here.
            createAllTables(db, false, true);
            DaoViews.createViews(db);
        }
    }
    
    public static class DevOpenHelper extends OpenHelper {
        public DevOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory);
        }
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        	if (newVersion > 10) {
        		// Drops and recreates every table except SONG, PLAYLIST and ALBUM, and rebuilds
        		// the views. Rows in the song tables survive, while all other stored rows are
        		// lost.
        		updateDBAfterVersioEleven(db, true, false);
        		if (oldVersion < 13) {
        			// Runs after the rebuild because ALBUM was not recreated. For example, an
        			// upgrade from version 12 adds the FeedId column to the existing ALBUM table
        			// with existing rows set to 0, while an upgrade from 13 onward skips this
        			// step.
        			db.execSQL("ALTER TABLE ALBUM ADD COLUMN " + AlbumDao.Properties.FeedId.columnName + " INTEGER DEFAULT 0");
        		}
        	} else {
            if (oldVersion < 33) {
              db.execSQL("ALTER TABLE 'INTERACTION' ADD COLUMN 'THREAD_TITLE' TEXT;");
              db.execSQL("ALTER TABLE 'INTERACTION' ADD COLUMN 'THREAD_SLUG' TEXT;");
            }
			dropAllTables(db, true, true);
        	onCreate(db);
        	}
        }
        
        /**
         * The drop must come before the create, because createAllTables uses ifNotExists false and
         * would fail on any table it creates that still exists. Tables excluded by
         * isAlsoSongTables are neither dropped nor created.
         */
        private void updateDBAfterVersioEleven(SQLiteDatabase db, boolean ifExists, boolean isAlsoSongTables) {
        	dropAllTables(db, ifExists, isAlsoSongTables);
        	createAllTables(db, false, isAlsoSongTables);
        	DaoViews.createViews(db);
        }
    }
    
    /**
     * Each DAO class registered here gets a DaoConfig in daoConfigMap, which newSession hands to
     * DaoSession. The song DAOs are registered whether or not their tables were created.
     */
    public DaoMaster(SQLiteDatabase db) {
        super(db, SCHEMA_VERSION);
        registerDaoClass(UserDao.class);
        registerDaoClass(UserInfoDao.class);
        registerDaoClass(InteractionDao.class);
        registerDaoClass(DirectMessageDao.class);
        registerDaoClass(DiscussionMessageDao.class);
        registerDaoClass(LiveChatDiscussionMessageDao.class);
        registerDaoClass(UserDiscussionGroupDao.class);
        registerDaoClass(FriendDao.class);
        registerDaoClass(FollowerDao.class);
        registerDaoClass(BadgeDao.class);
        registerDaoClass(UserBadgeDao.class);
        registerDaoClass(ChannelDao.class);
        registerDaoClass(DiscussionGroupDao.class);
        registerDaoClass(GroupsOfChannelDao.class);
        registerDaoClass(GroupsOfLikesDao.class);
        registerDaoClass(SongDao.class);
        registerDaoClass(PlaylistDao.class);
        registerDaoClass(AlbumDao.class);
        registerDaoClass(RecentSongInfoDao.class);
        registerDaoClass(CarousalDeviceImageDao.class);
        registerDaoClass(ManualAdsDao.class);
    }
    
    @Override
    public DaoSession newSession() {
        // Session scope caches loaded entities per session, so repeated loads of the same key
        // within one DaoSession return the same object.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }
    
    @Override
    public DaoSession newSession(IdentityScopeType type) {
        // Lets callers choose another identity scope, for example IdentityScopeType.None to skip
        // that cache.
        return new DaoSession(db, type, daoConfigMap);
    }
    
}
