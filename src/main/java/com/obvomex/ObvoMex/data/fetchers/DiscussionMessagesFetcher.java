/*
 * Loads locally stored discussion messages for one conversation, limited to a given list of
 * message object ids and ordered oldest first. fetchList builds a raw SQL statement with one
 * placeholder per id and runs it through the session's database. It then maps each row to a
 * DiscussionMessage with readEntity, which reads columns by position rather than by name.
 */
package com.obvomex.ObvoMex.data.fetchers;

import android.database.Cursor;

import com.obvomex.ObvoMex.dao.DaoSession;
import com.obvomex.ObvoMex.dao.DiscussionMessage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class DiscussionMessagesFetcher implements DataFetcher<DiscussionMessage> {

    private final String conversationId;
    /**
     * Ids to match, assigned only in the constructor from a copy of the caller's array.
     */
    private String[] lastSyncItems;

    public DiscussionMessagesFetcher(String conversationId, int limit, Date until, String[] lastSyncItems, int length) {
        this.conversationId = conversationId;
        // Arrays.copyOf keeps the first length entries, or pads with nulls when length exceeds the
        // array; for example, five ids with length 3 keep only the first three.
        this.lastSyncItems = Arrays.copyOf(lastSyncItems, length);
    }

    @Override
    public List<DiscussionMessage> fetchList(DaoSession daoSession) {
        // One ? per id, joined by commas: three ids give "?, ?, ?", and an empty array gives "",
        // so the clause becomes IN().
        String placeholders = Arrays.stream(lastSyncItems)
                .map(item -> "?")
                .reduce((result, item) -> result + ", " + item)
                .orElse("");
        String CONVERSATION_MESSAGE_SELECT_QUERY = "SELECT * FROM DISCUSSION_MESSAGE WHERE GROUP_ID = ?"
                + " AND OBJECT_ID IN(" + placeholders + ")"
                + " ORDER BY CREATED_DATE ASC";
        // Slot 0 binds GROUP_ID and id i goes to slot i + 1, matching the order of the
        // placeholders in the statement.
        String[] selectionArgs = new String[lastSyncItems.length + 1];
        selectionArgs[0] = String.valueOf(conversationId);
        for (int index = 0; index < lastSyncItems.length; index++) {
            selectionArgs[index + 1] = String.valueOf(lastSyncItems[index]);
        }
        List<DiscussionMessage> list = new ArrayList<>();
        // SELECT * returns the table's columns in declared order, which is the layout readEntity
        // assumes at offset 0.
        Cursor cursor = daoSession.getDatabase().rawQuery(CONVERSATION_MESSAGE_SELECT_QUERY, selectionArgs);
        try {
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    list.add(readEntity(cursor, 0));
                }
            }
        } finally {
            // The cursor is closed even if mapping a row throws.
            if (cursor != null)
                cursor.close();
        }
        return list;
    }

    // Maps a DISCUSSION_MESSAGE row whose columns start at the given offset.
    public DiscussionMessage readEntity(Cursor cursor, int offset) {
        // Arguments are passed positionally to the entity constructor. Nullable text columns
        // become null via isNull, flag columns read as short are true when nonzero, and column 28
        // is true only when it equals exactly 1.
        DiscussionMessage message = new DiscussionMessage(
                cursor.isNull(offset) ? null : Long.valueOf(cursor.getLong(offset)),
                cursor.getString(offset + 1),
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2),
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3),
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4),
                cursor.getShort(offset + 5) != 0,
                cursor.getString(offset + 6),
                cursor.getShort(offset + 7) != 0,
                cursor.getInt(offset + 8),
                cursor.getShort(offset + 9) != 0,
                cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10),
                cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11),
                cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12),
                cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13),
                cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14),
                cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15),
                cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16),
                cursor.getShort(offset + 17) != 0,
                cursor.getInt(offset + 18),
                cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19),
                getIsApproved(cursor, offset),
                cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21),
                cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22),
                cursor.getInt(offset + 23),
                cursor.isNull(offset + 24) ? null : cursor.getString(offset + 24),
                cursor.isNull(offset + 25) ? null : cursor.getString(offset + 25),
                cursor.isNull(offset + 26) ? null : cursor.getString(offset + 26),
                cursor.getInt(offset + 27),
                cursor.getLong(offset + 28) == 1L,
                cursor.isNull(offset + 29) ? null : cursor.getString(offset + 29),
                cursor.isNull(offset + 30) ? null : cursor.getString(offset + 30));
        // The last two columns are not constructor arguments and are set afterwards.
        message.setNavigateToFeedTopic(cursor.getShort(offset + 31) != 0);
        message.setNavigationFeedTopicId(cursor.getInt(offset + 32));
        return message;
    }

    /**
     * Reads the approval flag at column 20; any exception while reading yields false instead of
     * failing the whole row.
     */
    private boolean getIsApproved(Cursor cursor, int offset) {
        try {
            return cursor.getShort(offset + 20) != 0;
        } catch (Exception e) {
            return false;
        }
    }

}
