package com.obvomex.ObvoMex.listeners;

import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem;

/**
 * Told when Buy Now is tapped on a merchandise card.
 */
public interface OnMerchandiseClick {

    void onBuyNowClicked(int position, NewsFeedItem newsFeedItem);
}
