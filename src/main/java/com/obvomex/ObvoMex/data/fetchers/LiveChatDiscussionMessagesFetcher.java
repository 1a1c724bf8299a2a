/*
 * Fetches live chat discussion messages for one conversation, keeping only those whose object ids
 * are in a given list and ordering them oldest first. It uses the DAO query builder rather than
 * raw SQL.
 */
package com.obvomex.ObvoMex.data.fetchers;

import com.obvomex.ObvoMex.dao.DaoSession;
import com.obvomex.ObvoMex.dao.LiveChatDiscussionMessage;
import com.obvomex.ObvoMex.dao.LiveChatDiscussionMessageDao;

import java.util.Arrays;
import java.util.List;

public class LiveChatDiscussionMessagesFetcher implements DataFetcher<LiveChatDiscussionMessage> {

    private final String conversationId;
    private String[] lastSyncItems;

    public LiveChatDiscussionMessagesFetcher(String conversationId, String[] lastSyncItems, int length) {
        this.conversationId = conversationId;
        // Copies the first length ids, padding with nulls if length is larger than the array.
        this.lastSyncItems = Arrays.copyOf(lastSyncItems, length);
    }

    @Override
    public List<LiveChatDiscussionMessage> fetchList(DaoSession daoSession) {
        return daoSession.getLiveChatDiscussionMessageDao().queryBuilder()
                .where(LiveChatDiscussionMessageDao.Properties.GroupId.eq(conversationId),
                        LiveChatDiscussionMessageDao.Properties.ObjectId.in((Object[]) lastSyncItems))
                .orderAsc(LiveChatDiscussionMessageDao.Properties.CreatedDate)
                .list();
    }

}
