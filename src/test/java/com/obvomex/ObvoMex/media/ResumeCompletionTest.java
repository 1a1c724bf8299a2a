/*
 * Checks that a resume point saved with the server's save_resume_feed call is where the advanced
 * video player starts a stream. Client settings turn the advanced player on and a video feed item
 * is stored. The resume point is then posted with the signed-in user's access token. Finally the
 * card's play button is tapped in FeedActivity and the test waits for the player's position to
 * reach that point.
 */
package com.obvomex.ObvoMex.media;

import com.amazonaws.ivs.player.PlayerView;
import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.testing.StandInServer;
import com.obvomex.ObvoMex.ui.activity.AdvancedVideoPlayerActivity;
import com.obvomex.ObvoMex.ui.activity.FeedActivity;
import com.obvomex.ObvoMex.utils.SharedPref;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A stream's resume point, saved on the server as the player saves it, is where the stream starts again. */
@RunWith(RobolectricTestRunner.class)
public class ResumeCompletionTest {

    static {
        StandInServer.start();
    }

    @Test
    public void savedResumePointIsReadBack() throws Exception {
        MediaTestSupport.clientSettings("{\"avp_enabled\":true}");
        MediaTestSupport.signIn("resumer", 0);
        // The value returned by StandInServer.start() is the base that "media/replay.m3u8" is
        // appended to for the stream URL.
        MediaTestSupport.put("feeds", "{\"id\":0,\"type\":\"video\",\"title\":\"Match replay\",\"content\":{\"id\":890,\"title\":\"Match replay\","
                + "\"url\":\"" + StandInServer.start() + "media/replay.m3u8\",\"vr_player\":8}}");
        String token = SharedPref.getInstance(AppDelegate.getAppContext()).getAccessToken();
        // The call is made directly, with the token the app stored at sign-in, so the saved point
        // belongs to the same user the app plays for.
        MediaTestSupport.call("POST", "api/v2/users/save_resume_feed?access_token=" + token + "&feed_id=0&feed_type=video&resume_duration=360&resumed=1", null);

        FeedActivity feed = Robolectric.buildActivity(FeedActivity.class).setup().get();
        MediaTestSupport.card(feed, "Match replay").findViewById(R.id.ivVideoPlayerState).performClick();
        AdvancedVideoPlayerActivity player = MediaTestSupport.next(feed, AdvancedVideoPlayerActivity.class);
        PlayerView stream = player.findViewById(R.id.ivsplayerView);
        // resume_duration was 360 and the IVS player reports its position in milliseconds, so the
        // wait is for 360_000 or later.
        StandInServer.idleUntil(() -> stream.getPlayer().getPosition() >= 360_000, 5000);
    }
}
