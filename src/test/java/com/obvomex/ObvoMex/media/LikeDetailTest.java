/*
 * Builds the main feed for a new user, likes the community card and waits for the store to record
 * one liker, then taps the card's like count and expects LikeDetailActivity to list that user's
 * name.
 */
package com.obvomex.ObvoMex.media;

import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.testing.StandInServer;
import com.obvomex.ObvoMex.ui.activity.FeedActivity;
import com.obvomex.ObvoMex.ui.activity.LikeDetailActivity;
import com.obvomex.server.Store;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A main-feed card's like count lists who liked it. */
@RunWith(RobolectricTestRunner.class)
public class LikeDetailTest {

    static {
        StandInServer.start();
    }

    @Test
    public void likeCountListsTheLikers() throws Exception {
        MediaTestSupport.signIn("fanoflikes", 0);
        // Built without an intent, this is the main feed.
        FeedActivity feed = Robolectric.buildActivity(FeedActivity.class).setup().get();
        MediaTestSupport.card(feed, "This week in the community").findViewById(R.id.ivLike).performClick();
        // The screen is not opened until the server's groups record with alt_id 2 holds exactly
        // one liker id.
        StandInServer.idleUntil(() -> Store.get().first("groups", "alt_id", "2") != null
                && Store.get().first("groups", "alt_id", "2").getAsJsonArray("liker_ids").size() == 1, 5000);

        MediaTestSupport.card(feed, "This week in the community").findViewById(R.id.like_count_bar_layout).performClick();
        LikeDetailActivity likers = MediaTestSupport.next(feed, LikeDetailActivity.class);
        // The liker list must show the signed-in user's name.
        MediaTestSupport.waitFor(likers, "fanoflikes");
    }
}
