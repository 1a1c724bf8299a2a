/*
 * Part of the Ooyala stand-in (stubs/ooyala): resolves a card's Ooyala embed code to a stream URL.
 * Ooyala's authorization service, which does that mapping, can't be reached from this build, so
 * the answer is a failure naming the embed code (or saying the card has none).
 */
package com.obvomex.ObvoMex.vizbee.videoURLResolver;

import android.content.Context;

import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem;

public class OoyalaStreamURLResolver extends VideoURLResolver {

    private final NewsFeedItem item;

    public OoyalaStreamURLResolver(Context context, NewsFeedItem item) {
        this.item = item;
    }

    @Override
    public void execute(VideoURLRequestCallback callback) {
        String embedCode = item != null && item.getContent() != null ? item.getContent().getEmbed_code() : null;
        answer(callback, null, embedCode == null ? "The card has no Ooyala embed code"
                : "Ooyala stream service can't be reached: embed code " + embedCode);
    }
}
