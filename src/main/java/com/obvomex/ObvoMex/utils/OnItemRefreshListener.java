package com.obvomex.ObvoMex.utils;

import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem;

/**
 * Told that a card changed (liked, favourited, its discussion updated) so its row can be redrawn.
 */
public interface OnItemRefreshListener {
    void onItemRefresh(NewsFeedItem item);
}
