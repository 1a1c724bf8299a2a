package com.obvomex.ObvoMex.api.model.response;

import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem;

/**
 * An audio album: a card whose content holds its title, art and track count, with
 * the same audience limits as any card.
 */
public class Album extends NewsFeedItem {
}
