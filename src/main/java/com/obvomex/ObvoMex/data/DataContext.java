package com.obvomex.ObvoMex.data;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;

import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.api.client.SimpleClientAPIListaner;
import com.obvomex.ObvoMex.api.model.response.Directmessage;
import com.obvomex.ObvoMex.api.model.response.GuestUser;
import com.obvomex.ObvoMex.api.model.response.Group;
import com.obvomex.ObvoMex.api.model.response.Message;
import com.obvomex.ObvoMex.api.model.response.MessageList;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.api.model.response.obvomex.ObvoMexClient;
import com.obvomex.ObvoMex.dao.DaoMaster;
import com.obvomex.ObvoMex.dao.DaoSession;
import com.obvomex.ObvoMex.dao.DirectMessage;
import com.obvomex.ObvoMex.dao.DirectMessageDao;
import com.obvomex.ObvoMex.dao.DiscussionMessage;
import com.obvomex.ObvoMex.dao.DiscussionMessageDao;
import com.obvomex.ObvoMex.dao.Interaction;
import com.obvomex.ObvoMex.dao.InteractionDao;
import com.obvomex.ObvoMex.dao.ManualAds;
import com.obvomex.ObvoMex.dao.ManualAdsDao;
import com.obvomex.ObvoMex.dao.Playlist;
import com.obvomex.ObvoMex.dao.PlaylistDao;
import com.obvomex.ObvoMex.dao.Song;
import com.obvomex.ObvoMex.dao.SongDao;
import com.obvomex.ObvoMex.dao.User;
import com.obvomex.ObvoMex.dao.UserDiscussionGroup;
import com.obvomex.ObvoMex.dao.UserDiscussionGroupDao;
import com.obvomex.ObvoMex.data.converters.DaoConverter;
import com.obvomex.ObvoMex.data.dao.DaoViews;
import com.obvomex.ObvoMex.data.fetchers.DiscussionMessagesFetcher;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import de.greenrobot.dao.identityscope.IdentityScopeType;

/**
 * The local store: the greenDAO database of discussion and direct messages, the user's
 * discussion groups, activity entries, ad card counts, and downloaded songs and playlists.
 * It stores the answers of the list requests RestContext sends (under RestContext.TAG) and tells
 * the loaders through the RestContext.ACTION_* broadcasts; the screens read and change rows
 * through its methods. A discussion message's replies live in its replies list, not in rows of
 * their own. A direct message's conversation is the other user's id; messages of an ignored user
 * are kept but marked deleted until the user is no longer ignored.
 */
public class DataContext {

    private static final String DATABASE_NAME = "obvomex-db";
    /** How many more direct messages each load of a conversation reaches back. */
    private static final int DIRECT_MESSAGES_PAGE = 20;

    private final Context mContext;
    private final SQLiteDatabase mDatabase;
    private final DaoSession mDaoSession;

    private final SimpleClientAPIListaner mApiListener = new SimpleClientAPIListaner() {
        @Override
        protected void init() {
            addSubscription(RestContext.TAG);
        }

        @Override
        protected void onAPIResult(String tag, Response response) {
            if (!mDatabase.isOpen()) {
                AppDelegate.getAPIClient().unregisterListener(this);
                return;
            }
            storeResult(response);
        }
    };

    public DataContext(Context context) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        mDatabase = new DaoMaster.DevOpenHelper(mContext, DATABASE_NAME, null).getWritableDatabase();
        // No identity scope: rows changed with plain SQL are read fresh on every query.
        mDaoSession = new DaoMaster(mDatabase).newSession(IdentityScopeType.None);
        AppDelegate.getAPIClient().registerListener(mApiListener);
    }

    public DaoSession getDaoSession() {
        return mDaoSession;
    }

    // ---- answers of RestContext requests

    /** Stores the answer of a list request and tells the loaders (the API listener's work). */
    void storeResult(Response response) {
        if (response == null || !response.isSuccess() || response.getRequestType() == null) {
            return;
        }
        Bundle metadata = response.getRequstMetadata() != null ? response.getRequstMetadata() : new Bundle();
        switch (response.getRequestType()) {
            case GetGroupMessages:
                if (response instanceof MessageList) {
                    insertDiscussionMessages(((MessageList) response).getMessages(),
                            metadata.getString(RestContext.KEY_GROUP_ID));
                    sendBroadcast(new Intent(RestContext.ACTION_MESSAGE_COUNT_RECIVED)
                            .putExtra("totalmessageCount", ((MessageList) response).getMessagesCount()));
                }
                break;
            case GetReplyMessages:
                if (response instanceof List) {
                    insertReplyDiscussionMessages(castList(response, Message.class),
                            metadata.getString(RestContext.KEY_GROUP_ID), metadata.getString("rootMessageId"));
                }
                break;
            case GetUserDirectmessages:
            case GetUserDirectMessages:
                if (response instanceof List) {
                    insertDirectMessages(castList(response, Directmessage.class),
                            metadata.getString(RestContext.KEY_GROUP_ID));
                }
                break;
            case GetUserGroups:
                if (response instanceof List) {
                    insertUserDiscussionGroups(castList(response, Group.class));
                }
                break;
            case GetInteractions:
                if (response instanceof List) {
                    insertInteractions(castList(response, com.obvomex.ObvoMex.api.model.response.Interaction.class));
                }
                break;
            case AddGroup:
            case RemoveGroup:
                // a discussion joined or left: the user's groups as the server now holds them
                RestContext.getUserDiscussions(false);
                break;
            default:
                break;
        }
    }

    private static <T> List<T> castList(Response response, Class<T> itemClass) {
        List<T> items = new ArrayList<>();
        for (Object item : (List<?>) response) {
            if (itemClass.isInstance(item)) {
                items.add(itemClass.cast(item));
            }
        }
        return items;
    }

    private void sendBroadcast(Intent intent) {
        mContext.sendBroadcast(intent);
    }

    private static GuestUser getMainUser() {
        return AppDelegate.getUserManager().getUser();
    }

    // ---- local user

    /** The signed-in user, or null when there is none. */
    public User getLocalUser() {
        return User.fromGuestUser(getMainUser());
    }

    // ---- discussion messages

    /**
     * Stores a page of a group's messages (a stored message with the same object id is replaced)
     * and tells the group's loader which messages the page held.
     */
    private void insertDiscussionMessages(List<Message> apiMessages, String groupId) {
        if (apiMessages == null) {
            apiMessages = new ArrayList<>();
        }
        GuestUser user = getMainUser();
        List<String> items = new ArrayList<>();
        mDatabase.beginTransaction();
        try {
            for (Message apiMessage : apiMessages) {
                DiscussionMessage message = DaoConverter.convert(DiscussionMessage.class, apiMessage, user);
                if (message.getGroupId() == null) {
                    message.setGroupId(groupId);
                }
                if (message.isReply()) {
                    updateReplyDiscussionMessage(message);
                    continue;
                }
                saveDiscussionMessage(message);
                items.add(message.getObjectId());
            }
            mDatabase.setTransactionSuccessful();
        } finally {
            mDatabase.endTransaction();
        }
        Intent intent = new Intent(RestContext.ACTION_DISCUSSION_MESSAGES);
        intent.putExtra(RestContext.KEY_GROUP_ID, groupId);
        intent.putExtra("items", items.toArray(new String[0]));
        sendBroadcast(intent);
    }

    /** Adds a page of a thread's replies to the replies list of its root message. */
    private void insertReplyDiscussionMessages(List<Message> apiReplies, String groupId, String rootMessageId) {
        DiscussionMessage root = findDiscussionMessage(rootMessageId);
        if (root == null) {
            return;
        }
        GuestUser user = getMainUser();
        List<DiscussionMessage> replies = root.getReplies();
        for (Message apiReply : apiReplies) {
            DiscussionMessage reply = DaoConverter.convert(DiscussionMessage.class, apiReply, user);
            reply.setReply(true);
            reply.setRootMessageId(rootMessageId);
            replaceOrAdd(replies, reply);
        }
        root.setReplies(replies);
        saveDiscussionMessage(root);
        Intent intent = new Intent(RestContext.ACTION_REPLY_DISCUSSION_MESSAGE_ADDED);
        intent.putExtra(RestContext.KEY_GROUP_ID, groupId);
        intent.putExtra("rootMessageId", rootMessageId);
        sendBroadcast(intent);
    }

    private static void replaceOrAdd(List<DiscussionMessage> replies, DiscussionMessage reply) {
        for (int i = 0; i < replies.size(); i++) {
            if (replies.get(i).getObjectId() != null && replies.get(i).getObjectId().equals(reply.getObjectId())) {
                replies.set(i, reply);
                return;
            }
        }
        replies.add(reply);
    }

    /** Inserts the message, or replaces the stored one with the same object id. */
    private void saveDiscussionMessage(DiscussionMessage message) {
        DiscussionMessage stored = findDiscussionMessage(message.getObjectId());
        message.setId(stored != null ? stored.getId() : null);
        mDaoSession.getDiscussionMessageDao().insertOrReplace(message);
    }

    private DiscussionMessage findDiscussionMessage(String objectId) {
        if (objectId == null) {
            return null;
        }
        List<DiscussionMessage> found = mDaoSession.getDiscussionMessageDao().queryBuilder()
                .where(DiscussionMessageDao.Properties.ObjectId.eq(objectId)).limit(1).list();
        return found.isEmpty() ? null : found.get(0);
    }

    /** The group's messages with the given object ids (the first count of them), oldest first. */
    public List<DiscussionMessage> getDiscussionMessages(String groupId, int offset, Date until,
                                                         String[] lastSyncItems, int count) {
        return new DiscussionMessagesFetcher(groupId, offset, until, lastSyncItems, count).fetchList(mDaoSession);
    }

    /** Every stored message of the group, oldest first. */
    public List<DiscussionMessage> getAllmessages(String groupId) {
        return mDaoSession.getDiscussionMessageDao().queryBuilder()
                .where(DiscussionMessageDao.Properties.GroupId.eq(groupId))
                .orderAsc(DiscussionMessageDao.Properties.CreatedDate).list();
    }

    public void updateDiscussionMessage(DiscussionMessage message) {
        saveDiscussionMessage(message);
    }

    /** Replaces the reply in its root message's replies list. */
    public void updateReplyDiscussionMessage(DiscussionMessage reply) {
        DiscussionMessage root = findDiscussionMessage(reply.getRootMessageId());
        if (root == null) {
            return;
        }
        List<DiscussionMessage> replies = root.getReplies();
        replaceOrAdd(replies, reply);
        root.setReplies(replies);
        saveDiscussionMessage(root);
    }

    public void removeDiscussionMessage(DiscussionMessage message) {
        mDatabase.delete(DiscussionMessageDao.TABLENAME, DiscussionMessageDao.Properties.ObjectId.columnName + " = ?",
                new String[]{message.getObjectId()});
    }

    /** Takes the reply out of its root message's replies list and lowers the root's reply count. */
    public void removeReplyDiscussionMessage(DiscussionMessage reply) {
        DiscussionMessage root = findDiscussionMessage(reply.getRootMessageId());
        if (root == null) {
            return;
        }
        List<DiscussionMessage> replies = root.getReplies();
        for (Iterator<DiscussionMessage> iterator = replies.iterator(); iterator.hasNext(); ) {
            if (reply.getObjectId().equals(iterator.next().getObjectId())) {
                iterator.remove();
                root.setTotal_reply_messages(Math.max(0, root.getTotal_reply_messages() - 1));
            }
        }
        root.setReplies(replies);
        saveDiscussionMessage(root);
    }

    /**
     * Removes every stored message and reply of the user, in all groups. Returns how many comments
     * went: a message counts with its replies.
     */
    public int removeDiscussionMessageByUserId(String userId) {
        return removeDiscussionMessagesOfUser(userId, null);
    }

    /** As removeDiscussionMessageByUserId(String), for the message's author in the message's group. */
    public int removeDiscussionMessageByUserId(DiscussionMessage message) {
        return removeDiscussionMessagesOfUser(message.getCreatedById(), message.getGroupId());
    }

    private int removeDiscussionMessagesOfUser(String userId, String groupId) {
        if (userId == null) {
            return 0;
        }
        int removed = 0;
        DiscussionMessageDao dao = mDaoSession.getDiscussionMessageDao();
        List<DiscussionMessage> messages = groupId == null ? dao.loadAll()
                : dao.queryBuilder().where(DiscussionMessageDao.Properties.GroupId.eq(groupId)).list();
        mDatabase.beginTransaction();
        try {
            for (DiscussionMessage message : messages) {
                if (userId.equals(message.getCreatedById())) {
                    dao.delete(message);
                    removed += 1 + message.getTotal_reply_messages();
                    continue;
                }
                List<DiscussionMessage> replies = message.getReplies();
                int before = replies.size();
                for (Iterator<DiscussionMessage> iterator = replies.iterator(); iterator.hasNext(); ) {
                    if (userId.equals(iterator.next().getCreatedById())) {
                        iterator.remove();
                    }
                }
                int gone = before - replies.size();
                if (gone > 0) {
                    removed += gone;
                    message.setTotal_reply_messages(Math.max(0, message.getTotal_reply_messages() - gone));
                    message.setReplies(replies);
                    dao.update(message);
                }
            }
            mDatabase.setTransactionSuccessful();
        } finally {
            mDatabase.endTransaction();
        }
        return removed;
    }

    public void clearUserMessageDataBaseBasedOnGroupId(String groupId) {
        mDatabase.delete(DiscussionMessageDao.TABLENAME, DiscussionMessageDao.Properties.GroupId.columnName + " = ?",
                new String[]{groupId});
    }

    /** Marks the group's messages, and the group itself, read. */
    public void markAsReadDiscussion(String groupId) {
        ContentValues read = new ContentValues();
        read.put(DiscussionMessageDao.Properties.HasRead.columnName, 1);
        mDatabase.update(DiscussionMessageDao.TABLENAME, read,
                DiscussionMessageDao.Properties.GroupId.columnName + " = ?", new String[]{groupId});
        setGroupRead(groupId);
    }

    // ---- the user's discussion groups

    /** Replaces the stored groups with the server's list; a group read before stays read. */
    private void insertUserDiscussionGroups(List<Group> groups) {
        UserDiscussionGroupDao dao = mDaoSession.getUserDiscussionGroupDao();
        Map<String, UserDiscussionGroup> stored = new HashMap<>();
        for (UserDiscussionGroup group : dao.loadAll()) {
            stored.put(group.getObjectId(), group);
        }
        mDatabase.beginTransaction();
        try {
            dao.deleteAll();
            for (Group apiGroup : groups) {
                if (apiGroup.getId() == null) {
                    continue;
                }
                UserDiscussionGroup group = new UserDiscussionGroup();
                group.setObjectId(apiGroup.getId());
                group.setName(apiGroup.getName());
                group.setImgUrl(apiGroup.getImgThumbUrl());
                group.setCreatedDate(apiGroup.getCreateDate());
                group.setMessagesCount(apiGroup.getMessagesCount());
                group.setCommentingEnabled(apiGroup.isCommentingOn());
                GuestUser creator = apiGroup.getCreatedBy();
                if (creator != null) {
                    group.setCreatedBy(creator.getId());
                    group.setCreatedByUsername(creator.getUsername());
                    group.setCreatedByFirstName(creator.getFirstName());
                    group.setCreatedByLastName(creator.getLastName());
                    group.setCreatedByThumb(creator.getThumbImgUrl());
                }
                UserDiscussionGroup before = stored.get(apiGroup.getId());
                group.setLastMessageHasRead(before != null && before.isLastMessageHasRead()
                        && before.getMessagesCount() == group.getMessagesCount());
                group.setLastUpdateTime(before != null && before.getMessagesCount() == group.getMessagesCount()
                        ? before.getLastUpdateTime() : String.valueOf(System.currentTimeMillis()));
                dao.insert(group);
            }
            mDatabase.setTransactionSuccessful();
        } finally {
            mDatabase.endTransaction();
        }
        sendBroadcast(new Intent(RestContext.ACTION_USER_DISCUSSION_GROUPS));
    }

    public boolean isUserGroup(String groupId) {
        return groupId != null && mDaoSession.getUserDiscussionGroupDao().queryBuilder()
                .where(UserDiscussionGroupDao.Properties.ObjectId.eq(groupId)).count() > 0;
    }

    /** The user's groups, the latest active first. */
    public List<UserDiscussionGroup> getDiscussions() {
        return mDaoSession.getUserDiscussionGroupDao().queryBuilder()
                .orderDesc(UserDiscussionGroupDao.Properties.LastUpdateTime).list();
    }

    public List<UserDiscussionGroup> getAllUserDiscussionGroupDao() {
        return mDaoSession.getUserDiscussionGroupDao().loadAll();
    }

    /** Writes the groups back by their local id; a group with an unknown id changes nothing. */
    public void updateUserDiscussionGroup(List<UserDiscussionGroup> groups) {
        mDaoSession.getUserDiscussionGroupDao().updateInTx(groups);
    }

    public void setHasReadUserDiscussionGroup(UserDiscussionGroup group) {
        setGroupRead(group.getObjectId());
    }

    private void setGroupRead(String groupId) {
        ContentValues read = new ContentValues();
        read.put(UserDiscussionGroupDao.Properties.LastMessageHasRead.columnName, 1);
        mDatabase.update(UserDiscussionGroupDao.TABLENAME, read,
                UserDiscussionGroupDao.Properties.ObjectId.columnName + " = ?", new String[]{groupId});
    }

    /** Forgets a group the user left. */
    public void clearUserDiscussionbyObjectID(String objectId) {
        mDatabase.delete(UserDiscussionGroupDao.TABLENAME,
                UserDiscussionGroupDao.Properties.ObjectId.columnName + " = ?", new String[]{objectId});
        sendBroadcast(new Intent(RestContext.ACTION_USER_DISCUSSION_GROUPS));
    }

    // ---- direct messages

    /**
     * Stores direct messages (a stored message with the same object id is replaced) and tells the
     * direct message loaders; itemId goes with the broadcast as "itemID".
     */
    public void insertDirectMessages(List<Directmessage> apiMessages, String itemId) {
        GuestUser user = getMainUser();
        DirectMessageDao dao = mDaoSession.getDirectMessageDao();
        mDatabase.beginTransaction();
        try {
            for (Directmessage apiMessage : apiMessages) {
                DirectMessage message = DaoConverter.convert(DirectMessage.class, apiMessage, user);
                if (message == null || message.getObjectId() == null) {
                    continue;
                }
                DirectMessage stored = findDirectMessage(message.getObjectId());
                if (stored != null) {
                    message.setId(stored.getId());
                    message.setHasRead(message.getHasRead() || stored.getHasRead());
                    message.setDeleted(message.getDeleted() || stored.getDeleted());
                }
                dao.insertOrReplace(message);
            }
            mDatabase.setTransactionSuccessful();
        } finally {
            mDatabase.endTransaction();
        }
        Intent intent = new Intent(RestContext.ACTION_DIRECT_MESSAGES);
        intent.putExtra(RestContext.KEY_ITEM_ID, itemId);
        sendBroadcast(intent);
    }

    private DirectMessage findDirectMessage(String objectId) {
        List<DirectMessage> found = mDaoSession.getDirectMessageDao().queryBuilder()
                .where(DirectMessageDao.Properties.ObjectId.eq(objectId)).limit(1).list();
        return found.isEmpty() ? null : found.get(0);
    }

    private List<DirectMessage> readDirectMessages(String sql, String... args) {
        List<DirectMessage> messages = new ArrayList<>();
        Cursor cursor = mDatabase.rawQuery(sql, args);
        try {
            while (cursor.moveToNext()) {
                messages.add(mDaoSession.getDirectMessageDao().readEntity(cursor, 0));
            }
        } finally {
            cursor.close();
        }
        return messages;
    }

    /** The latest message of every conversation, the newest first. */
    public List<DirectMessage> getConversations() {
        return readDirectMessages("SELECT * FROM " + DaoViews.VIEW_CONVERSATION + " ORDER BY CREATED_DATE DESC");
    }

    /**
     * The conversation's latest messages, oldest first: the ones already shown (offset) and one
     * page more.
     */
    public List<DirectMessage> getDirectMessages(String conversationId, int offset) {
        return readDirectMessages("SELECT * FROM (SELECT * FROM DIRECT_MESSAGE"
                        + " WHERE CONVERSATION_ID = ? AND DELETED = 0 ORDER BY CREATED_DATE DESC, _id DESC LIMIT ?)"
                        + " ORDER BY CREATED_DATE ASC, _id ASC",
                conversationId, String.valueOf(Math.max(0, offset) + DIRECT_MESSAGES_PAGE));
    }

    /** How many conversations end with a message from the other user that is not read yet. */
    public int getUnreadConversations() {
        Cursor cursor = mDatabase.rawQuery("SELECT COUNT(*) FROM " + DaoViews.VIEW_CONVERSATION
                + " WHERE HAS_READ = 0 AND CREATED_BY_ID = CONVERSATION_ID", null);
        try {
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } finally {
            cursor.close();
        }
    }

    public void updateDirectMessages(List<DirectMessage> messages) {
        mDaoSession.getDirectMessageDao().updateInTx(messages);
    }

    /** Marks read the conversation with this id, or the message with this object id. */
    public void markAsReadConversation(String id) {
        markDirectMessagesRead(id);
    }

    /** Marks read the message a notification told of; false when no such message is stored. */
    public boolean markAsReadConversationPushNotification(String messageId) {
        return markDirectMessagesRead(messageId) > 0;
    }

    private int markDirectMessagesRead(String id) {
        ContentValues read = new ContentValues();
        read.put(DirectMessageDao.Properties.HasRead.columnName, 1);
        return mDatabase.update(DirectMessageDao.TABLENAME, read, DirectMessageDao.Properties.ConversationId.columnName
                + " = ? OR " + DirectMessageDao.Properties.ObjectId.columnName + " = ?", new String[]{id, id});
    }

    /** Deletes the message's whole conversation and returns the messages it held. */
    public List<DirectMessage> deleteConversation(DirectMessage message) {
        List<DirectMessage> messages = mDaoSession.getDirectMessageDao().queryBuilder()
                .where(DirectMessageDao.Properties.ConversationId.eq(message.getConversationId())).list();
        mDaoSession.getDirectMessageDao().deleteInTx(messages);
        sendBroadcast(new Intent(RestContext.ACTION_DIRECT_MESSAGE_REMOVED));
        return messages;
    }

    /** Hides the conversation with an ignored user. */
    public void removeDirectMessageByUserId(String userId) {
        setConversationDeleted(userId, true);
    }

    /** Shows again the conversation with a user no longer ignored. */
    public void retainDirectMessageByUserId(String userId) {
        setConversationDeleted(userId, false);
    }

    private void setConversationDeleted(String userId, boolean deleted) {
        ContentValues values = new ContentValues();
        values.put(DirectMessageDao.Properties.Deleted.columnName, deleted ? 1 : 0);
        mDatabase.update(DirectMessageDao.TABLENAME, values,
                DirectMessageDao.Properties.ConversationId.columnName + " = ?", new String[]{userId});
        sendBroadcast(new Intent(RestContext.ACTION_DIRECT_MESSAGES));
    }

    // ---- activity entries

    /** Records on the device that the user earned coins by sharing. */
    public void createCoinInteraction() {
        double coins = 0;
        ObvoMexClient client = AppDelegate.getInstance().getObvomexClient();
        if (client != null && client.getCoin_earned() != null) {
            coins = client.getCoin_earned().getShare();
        }
        Interaction interaction = newInteraction(InteractionType.REWARD);
        interaction.setQuantity(coins);
        interaction.setInteractedWithId("");
        interaction.setInteractedWithUsername("");
        insertInteraction(interaction);
    }

    /** Records on the device that the user and this user became friends. */
    public void createFriendInteraction(GuestUser friend) {
        Interaction interaction = newInteraction(InteractionType.FOLLOW);
        interaction.setInteractedWithId(friend.getId());
        interaction.setInteractedWithUsername(friend.getUsername() != null ? friend.getUsername() : "");
        interaction.setInteractedWithFirstName(friend.getFirstName());
        interaction.setInteractedWithLastName(friend.getLastName());
        insertInteraction(interaction);
    }

    private Interaction newInteraction(InteractionType type) {
        GuestUser user = getMainUser();
        Interaction interaction = new Interaction();
        interaction.setObjectId(UUID.randomUUID().toString());
        interaction.setCreateDate(new Date());
        interaction.setType(type.toTypeCode());
        interaction.setCreatedById(user != null && user.getId() != null ? user.getId() : "");
        interaction.setCreatedByUsername(user != null && user.getUsername() != null ? user.getUsername() : "");
        if (user != null) {
            interaction.setCreatedByFirstName(user.getFirstName());
            interaction.setCreatedByLastName(user.getLastName());
            interaction.setCreatedByThumbImg(user.getThumbImgUrl());
            interaction.setCreatedByUserImg(user.getImgFullUrl());
        }
        return interaction;
    }

    private void insertInteraction(Interaction interaction) {
        mDaoSession.getInteractionDao().insert(interaction);
        sendBroadcast(new Intent(RestContext.ACTION_INTERACTION_ADDED));
    }

    /** Stores a page of the server's activity entries (one with the same object id is replaced). */
    private void insertInteractions(List<com.obvomex.ObvoMex.api.model.response.Interaction> apiInteractions) {
        GuestUser user = getMainUser();
        InteractionDao dao = mDaoSession.getInteractionDao();
        for (com.obvomex.ObvoMex.api.model.response.Interaction apiInteraction : apiInteractions) {
            Interaction interaction = DaoConverter.convert(Interaction.class, apiInteraction, user);
            List<Interaction> stored = dao.queryBuilder().where(InteractionDao.Properties.ObjectId.eq(interaction.getObjectId())).list();
            if (!stored.isEmpty()) {
                interaction.setId(stored.get(0).getId());
            }
            dao.insertOrReplace(interaction);
        }
        sendBroadcast(new Intent(RestContext.ACTION_INTERACTIONS));
    }

    /** The activity entries, the newest first: all of them, or only the coins earned. */
    public List<Interaction> getInteractions(boolean coinsOnly) {
        de.greenrobot.dao.query.QueryBuilder<Interaction> query = mDaoSession.getInteractionDao().queryBuilder();
        if (coinsOnly) {
            query.where(InteractionDao.Properties.Type.eq(InteractionType.REWARD.toTypeCode()));
        }
        return query.orderDesc(InteractionDao.Properties.CreateDate).list();
    }

    /** Drops the activity entries about a group (after the group was deleted or left). */
    public void deleteInteractionBasedOnGroupId(String groupId) {
        mDatabase.delete(InteractionDao.TABLENAME, InteractionDao.Properties.GroupId.columnName + " = ?",
                new String[]{groupId});
        sendBroadcast(new Intent(RestContext.ACTION_INTERACTIONS));
    }

    // ---- ad cards

    /** The counts kept for an ad card, or null when none are kept. */
    public LikeCommentData getAdCard(String cardId) {
        List<ManualAds> found = mDaoSession.getManualAdsDao().queryBuilder()
                .where(ManualAdsDao.Properties.ObjectId.eq(cardId)).limit(1).list();
        if (found.isEmpty()) {
            return null;
        }
        ManualAds ad = found.get(0);
        return new LikeCommentData(ad.isLikedByMainUser(), ad.getLikeCount(), ad.getCommentCount());
    }

    // ---- songs, playlists, favourites

    public Song getSong(String songId) {
        return songId == null ? null : mDaoSession.getSongDao().load(songId);
    }

    /** The song whose download has this audio token. */
    public Song getSong(long taskId) {
        List<Song> found = mDaoSession.getSongDao().queryBuilder()
                .where(SongDao.Properties.TaskId.eq(taskId)).limit(1).list();
        return found.isEmpty() ? null : found.get(0);
    }

    public List<Song> getSongList() {
        return mDaoSession.getSongDao().loadAll();
    }

    /** Stores the song, replacing a stored one with the same id. */
    public void insertSongs(Song song) {
        mDaoSession.getSongDao().insertOrReplace(song);
    }

    public void updateSong(Song song) {
        mDaoSession.getSongDao().update(song);
    }

    public Playlist getPlaylist(long id) {
        return mDaoSession.getPlaylistDao().load(id);
    }

    /** The user's playlists, the newest first. */
    public List<Playlist> getPlaylists() {
        return mDaoSession.getPlaylistDao().queryBuilder().orderDesc(PlaylistDao.Properties.Id).list();
    }

    public void updatePlaylist(Playlist playlist) {
        mDaoSession.getPlaylistDao().update(playlist);
    }

    public boolean isPlaylistAlreadyInserted(String name) {
        return mDaoSession.getPlaylistDao().queryBuilder().where(PlaylistDao.Properties.Name.eq(name)).count() > 0;
    }

    public void insertPlaylist(Playlist playlist) {
        mDaoSession.getPlaylistDao().insert(playlist);
    }

    public void removeAllPlaylist() {
        mDaoSession.getPlaylistDao().deleteAll();
    }

    /** Forgets the albums and playlists marked as favourites. */
    public void removeAllFavourite() {
        mDaoSession.getAlbumDao().deleteAll();
    }

    public void removeAllRecentSongInfo() {
        mDaoSession.getRecentSongInfoDao().deleteAll();
    }
}
