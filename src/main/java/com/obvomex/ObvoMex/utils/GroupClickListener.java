package com.obvomex.ObvoMex.utils;

import android.os.Bundle;

import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem;

/**
 * Told how opening a card's discussion went (see ParentBaseActivity.openDiscussion).
 */
public interface GroupClickListener {
    /** The discussion screen was opened (or the attempt ended); the card may be tapped again. */
    void onGroupOpen();

    /** The card may be tapped again without a discussion having opened. */
    void onGroupEnabledForNextClick();

    /** The card's discussion is a live chat; the bundle holds its group. */
    void onGroupLiveChat(Bundle args);

    /** The card's counts were stored in LikeAndCommentTracker before the discussion opened. */
    void onGroupReadyForTracker(NewsFeedItem item);
}
