package com.obvomex.ObvoMex.utils;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Remembers the like and comment state of the items the user opened or changed, so a screen that
 * shows the same item again (the list behind a player or a discussion) can copy the new counts
 * back. Items are kept by id; an id of any type is keyed by its text.
 */
public class LikeAndCommentTracker {

    private static LikeAndCommentTracker sInstance;

    private final Map<String, LikeAndComments> mItems = new LinkedHashMap<>();

    private LikeAndCommentTracker() {
    }

    public static synchronized LikeAndCommentTracker getInstance() {
        if (sInstance == null) {
            sInstance = new LikeAndCommentTracker();
        }
        return sInstance;
    }

    /**
     * hasLiked is 1 when the main user likes the item.
     */
    public synchronized void addItem(Object id, int likes, int comments, int hasLiked, boolean isFavorite) {
        addItem(id, likes, comments, null, hasLiked, isFavorite);
    }

    /**
     * The same, for callers that also say the comment count was just changed (no reader asks for it).
     */
    public synchronized void addItem(Object id, int likes, int comments, Object aftyDiscussionId, boolean commentsChanged, int hasLiked, boolean isFavorite) {
        addItem(id, likes, comments, aftyDiscussionId, hasLiked, isFavorite);
    }

    public synchronized void addItem(Object id, int likes, int comments, Object aftyDiscussionId, int hasLiked, boolean isFavorite) {
        LikeAndComments item = new LikeAndComments();
        item.id = String.valueOf(id);
        item.likes = likes;
        item.comments = comments;
        item.aftyDiscussionId = aftyDiscussionId == null ? null : String.valueOf(aftyDiscussionId);
        item.hasLiked = hasLiked;
        item.isLikedByMainUser = hasLiked == 1;
        item.isFavorite = isFavorite;
        mItems.put(item.id, item);
    }

    /**
     * Null when the item was not tracked.
     */
    public synchronized LikeAndComments getItem(Object id) {
        return mItems.get(String.valueOf(id));
    }

    public synchronized void clearTrackerArrayList() {
        mItems.clear();
    }

    public static class LikeAndComments {
        public String id;
        public String aftyDiscussionId;
        public int likes;
        public int comments;
        public int hasLiked;
        public boolean isLikedByMainUser;
        public boolean isFavorite;
    }
}
