/*
 * Builds and holds one greenDAO DAO per entity for one database session. For each of the 21 DAO
 * classes, the constructor takes a config from the given map and gives the DAO its own copy with
 * an identity scope of the requested type. It then constructs the DAO with this session and
 * registers it under its entity class. After construction the getters return these same instances,
 * and the inherited generic entity operations find the right DAO through the registrations.
 */
package com.obvomex.ObvoMex.dao;

import android.database.sqlite.SQLiteDatabase;

import java.util.Map;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * Holds one DAO for every table DaoMaster registers, each with its own copy of the config and an
 * identity scope of the session's type.
 */
public class DaoSession extends AbstractDaoSession {

    /**
     * Each DAO field is final and set once in the constructor, so every getter returns the same
     * instance for the life of the session.
     */
    private final UserDao userDao;
    private final UserInfoDao userInfoDao;
    private final InteractionDao interactionDao;
    private final DirectMessageDao directMessageDao;
    private final DiscussionMessageDao discussionMessageDao;
    private final LiveChatDiscussionMessageDao liveChatDiscussionMessageDao;
    private final UserDiscussionGroupDao userDiscussionGroupDao;
    private final FriendDao friendDao;
    private final FollowerDao followerDao;
    private final BadgeDao badgeDao;
    private final UserBadgeDao userBadgeDao;
    private final ChannelDao channelDao;
    private final DiscussionGroupDao discussionGroupDao;
    private final GroupsOfChannelDao groupsOfChannelDao;
    private final GroupsOfLikesDao groupsOfLikesDao;
    private final SongDao songDao;
    private final PlaylistDao playlistDao;
    private final AlbumDao albumDao;
    private final RecentSongInfoDao recentSongInfoDao;
    private final CarousalDeviceImageDao carousalDeviceImageDao;
    private final ManualAdsDao manualAdsDao;

    /**
     * daoConfigMap must hold a config for each of the 21 DAO classes below, or config() fails.
     * type decides caching: Session scope lets repeated loads of one key return the cached object,
     * and None turns caching off.
     */
    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // this is passed before construction finishes, so a DAO constructor that called back into
        // the session would see DAO fields that are still unset.
        userDao = new UserDao(config(daoConfigMap, UserDao.class, type), this);
        userInfoDao = new UserInfoDao(config(daoConfigMap, UserInfoDao.class, type), this);
        interactionDao = new InteractionDao(config(daoConfigMap, InteractionDao.class, type), this);
        directMessageDao = new DirectMessageDao(config(daoConfigMap, DirectMessageDao.class, type), this);
        discussionMessageDao = new DiscussionMessageDao(config(daoConfigMap, DiscussionMessageDao.class, type), this);
        liveChatDiscussionMessageDao = new LiveChatDiscussionMessageDao(
                config(daoConfigMap, LiveChatDiscussionMessageDao.class, type), this);
        userDiscussionGroupDao = new UserDiscussionGroupDao(
                config(daoConfigMap, UserDiscussionGroupDao.class, type), this);
        friendDao = new FriendDao(config(daoConfigMap, FriendDao.class, type), this);
        followerDao = new FollowerDao(config(daoConfigMap, FollowerDao.class, type), this);
        badgeDao = new BadgeDao(config(daoConfigMap, BadgeDao.class, type), this);
        userBadgeDao = new UserBadgeDao(config(daoConfigMap, UserBadgeDao.class, type), this);
        channelDao = new ChannelDao(config(daoConfigMap, ChannelDao.class, type), this);
        discussionGroupDao = new DiscussionGroupDao(config(daoConfigMap, DiscussionGroupDao.class, type), this);
        groupsOfChannelDao = new GroupsOfChannelDao(config(daoConfigMap, GroupsOfChannelDao.class, type), this);
        groupsOfLikesDao = new GroupsOfLikesDao(config(daoConfigMap, GroupsOfLikesDao.class, type), this);
        songDao = new SongDao(config(daoConfigMap, SongDao.class, type), this);
        playlistDao = new PlaylistDao(config(daoConfigMap, PlaylistDao.class, type), this);
        albumDao = new AlbumDao(config(daoConfigMap, AlbumDao.class, type), this);
        recentSongInfoDao = new RecentSongInfoDao(config(daoConfigMap, RecentSongInfoDao.class, type), this);
        carousalDeviceImageDao = new CarousalDeviceImageDao(
                config(daoConfigMap, CarousalDeviceImageDao.class, type), this);
        manualAdsDao = new ManualAdsDao(config(daoConfigMap, ManualAdsDao.class, type), this);

        // Registration maps each entity class to its DAO, which inherited generic calls such as
        // insert(entity) and load(Class, key) use to pick the DAO. An entity class left out here
        // could still use its DAO directly, but not those generic calls.
        registerDao(User.class, userDao);
        registerDao(UserInfo.class, userInfoDao);
        registerDao(Interaction.class, interactionDao);
        registerDao(DirectMessage.class, directMessageDao);
        registerDao(DiscussionMessage.class, discussionMessageDao);
        registerDao(LiveChatDiscussionMessage.class, liveChatDiscussionMessageDao);
        registerDao(UserDiscussionGroup.class, userDiscussionGroupDao);
        registerDao(Friend.class, friendDao);
        registerDao(Follower.class, followerDao);
        registerDao(Badge.class, badgeDao);
        registerDao(UserBadge.class, userBadgeDao);
        registerDao(Channel.class, channelDao);
        registerDao(DiscussionGroup.class, discussionGroupDao);
        registerDao(GroupsOfChannel.class, groupsOfChannelDao);
        registerDao(GroupsOfLikes.class, groupsOfLikesDao);
        registerDao(Song.class, songDao);
        registerDao(Playlist.class, playlistDao);
        registerDao(Album.class, albumDao);
        registerDao(RecentSongInfo.class, recentSongInfoDao);
        registerDao(CarousalDeviceImage.class, carousalDeviceImageDao);
        registerDao(ManualAds.class, manualAdsDao);
    }

    private static DaoConfig config(Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap,
                                    Class<? extends AbstractDao<?, ?>> daoClass, IdentityScopeType type) {
        // Cloned because every session built from the same map shares its configs; putting the
        // scope on the shared object would let sessions share one cache. A map with no entry for
        // daoClass gives null here, and the clone() call then throws a NullPointerException.
        DaoConfig config = daoConfigMap.get(daoClass).clone();
        // Sets up a scope of the requested type on this copy only; with None no scope is kept and
        // loads are not cached.
        config.initIdentityScope(type);
        return config;
    }

    /**
     * The getters only hand out the instances built in the constructor and create nothing new.
     */
    public UserDao getUserDao() {
        return userDao;
    }

    public UserInfoDao getUserInfoDao() {
        return userInfoDao;
    }

    public InteractionDao getInteractionDao() {
        return interactionDao;
    }

    public DirectMessageDao getDirectMessageDao() {
        return directMessageDao;
    }

    public DiscussionMessageDao getDiscussionMessageDao() {
        return discussionMessageDao;
    }

    public LiveChatDiscussionMessageDao getLiveChatDiscussionMessageDao() {
        return liveChatDiscussionMessageDao;
    }

    public UserDiscussionGroupDao getUserDiscussionGroupDao() {
        return userDiscussionGroupDao;
    }

    public FriendDao getFriendDao() {
        return friendDao;
    }

    public FollowerDao getFollowerDao() {
        return followerDao;
    }

    public BadgeDao getBadgeDao() {
        return badgeDao;
    }

    public UserBadgeDao getUserBadgeDao() {
        return userBadgeDao;
    }

    public ChannelDao getChannelDao() {
        return channelDao;
    }

    public DiscussionGroupDao getDiscussionGroupDao() {
        return discussionGroupDao;
    }

    public GroupsOfChannelDao getGroupsOfChannelDao() {
        return groupsOfChannelDao;
    }

    public GroupsOfLikesDao getGroupsOfLikesDao() {
        return groupsOfLikesDao;
    }

    public SongDao getSongDao() {
        return songDao;
    }

    public PlaylistDao getPlaylistDao() {
        return playlistDao;
    }

    public AlbumDao getAlbumDao() {
        return albumDao;
    }

    public RecentSongInfoDao getRecentSongInfoDao() {
        return recentSongInfoDao;
    }

    public CarousalDeviceImageDao getCarousalDeviceImageDao() {
        return carousalDeviceImageDao;
    }

    public ManualAdsDao getManualAdsDao() {
        return manualAdsDao;
    }
}
