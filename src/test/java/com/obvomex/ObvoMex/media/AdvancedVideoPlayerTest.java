package com.obvomex.ObvoMex.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;

import androidx.appcompat.app.AlertDialog;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.gson.JsonObject;
import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.api.model.response.MainUser;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem;
import com.obvomex.ObvoMex.customexoplayer.ExoPlayerSingleton;
import com.obvomex.ObvoMex.testing.StandInServer;
import com.obvomex.ObvoMex.ui.activity.AdvancedVideoPlayerActivity;
import com.obvomex.ObvoMex.ui.activity.AdvancedVideoPlayerActivityMovies;
import com.obvomex.ObvoMex.utils.ConversionHelper;
import com.obvomex.server.Store;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The advanced players: a video plays; a locked one plays only after its coins are spent and it is unlocked. */
@RunWith(RobolectricTestRunner.class)
public class AdvancedVideoPlayerTest {

    static {
        StandInServer.start();
    }

    @Test
    public void singleVideoPlays() throws Exception {
        MediaTestSupport.signIn("viewer1", 0);
        Intent intent = new Intent(AppDelegate.getAppContext(), AdvancedVideoPlayerActivity.class)
                .putExtra(AdvancedVideoPlayerActivity.EXTRA_SINGLE_VIDEO, true)
                .putExtra(AdvancedVideoPlayerActivity.EXTRA_URL, StandInServer.start() + "media/clip.mp4");
        Robolectric.buildActivity(AdvancedVideoPlayerActivity.class, intent).setup();
        StandInServer.idleUntil(() -> ExoPlayerSingleton.getInstance().getPlayer() != null, 5000);
        assertTrue(ExoPlayerSingleton.getInstance().getPlayer().getPlayWhenReady());
    }

    /** Coins are taken first, then the unlock is recorded; only then the movie plays. */
    @Test
    public void lockedMovieIsRefusedUntilUnlocked() throws Exception {
        MainUser user = MediaTestSupport.signIn("viewer2", 10);
        AppSession.getInstance().getObvoMexClient().setAvp_enabled(true); // movies play in the advanced player
        JsonObject card = MediaTestSupport.put("feeds", "{\"type\":\"movie\",\"unlock_type\":1,\"access\":{\"coin_access_cost\":4},"
                + "\"content\":{\"id\":77,\"title\":\"Locked movie\",\"url\":\"" + StandInServer.start() + "media/movie.mp4\",\"vr_player\":1}}");
        NewsFeedItem item = ConversionHelper.objectFromJson(card.toString(), NewsFeedItem.class);
        Intent intent = new Intent(AppDelegate.getAppContext(), AdvancedVideoPlayerActivityMovies.class)
                .putExtra("newsfeeditem", item.toBundle()).putExtra("movie_id", 77L).putExtra("extra_movie_from_feed", true);
        ExoPlayer before = ExoPlayerSingleton.getInstance().getPlayer(); // an earlier test's player, if any
        Robolectric.buildActivity(AdvancedVideoPlayerActivityMovies.class, intent).setup();

        AlertDialog spend = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull("the spend-coins prompt", spend);
        assertSame("nothing plays before the unlock", before, ExoPlayerSingleton.getInstance().getPlayer());

        spend.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        StandInServer.idleUntil(() -> MediaTestSupport.storedUser(user).has("unlocked_contents"), 5000);
        assertEquals(6.0, MediaTestSupport.storedUser(user).get("coin_balance").getAsDouble(), 0.001);
        assertEquals(Store.idOf(card), MediaTestSupport.storedUser(user).getAsJsonArray("unlocked_contents").get(0).getAsString());
        StandInServer.idleUntil(() -> ExoPlayerSingleton.getInstance().getPlayer() != null
                && ExoPlayerSingleton.getInstance().getPlayer() != before, 5000);
    }
}
